/*
 * Runs a station and train query application. startApp shows a logo, loads the station entry table
 * on a background thread and then opens either a notice form or the ThumbnailGrid main menu.
 * commandAction is the main dispatcher: it picks a branch by comparing the source Displayable with
 * the screen fields, and it hands queries to Runnable workers on new threads. Column settings, the
 * font choice, the last station pair and cached recommendations persist in RMS record stores.
 * saveRecords rewrites a store whole, and the loaders read it back into ImageUtils statics.
 * okCommand is shared state: showAlert, the station picker, the recommendation list and
 * UpdateChecker each replace it, so commandAction matches only the latest instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Togo extends MIDlet implements CommandListener, ItemStateListener {
	public Display display = Display.getDisplay(this);
	public Form stationForm;
	public Form inputForm;
	public Form warningForm;
	public Form settingsForm;
	public Form fontForm;

	public ThumbnailGrid mainMenu;
	public List recommendList;
	public List listPicker;
	public AboutCanvas aboutScreen;

	public TextField departureField = new TextField("发站", "", 30, TextField.ANY);
	public TextField arrivalField = new TextField("到站", "", 30, TextField.ANY);
	public TextField widthField;
	public TextField queryField;

	public BusQueryCanvas settingsList;

	public ChoiceGroup fieldChoice;
	public ChoiceGroup fontNameChoice;
	public ChoiceGroup fontSizeChoice;

	public Command forwardQueryCommand = new Command("查询->正向", Command.ITEM, 1);
	public Command reverseQueryCommand = new Command("查询->反向", Command.ITEM, 1);
	public Command queryCommand = new Command("查询", Command.ITEM, 1);
	public Command exitCommand = new Command("退出", Command.EXIT, 2);
	public Command cancelCommand = new Command("取消", Command.CANCEL, 3);
	public Command backCommand = new Command("返回", Command.BACK, 4);
	public Command homeCommand;
	public Command okCommand;
	public Command addCommand = new Command("添加", Command.ITEM, 7);
	public Command editCommand = new Command("修改", Command.ITEM, 8);
	public Command deleteCommand = new Command("删除", Command.ITEM, 9);
	public Command moveUpCommand = new Command("上移", Command.ITEM, 10);
	public Command moveDownCommand = new Command("下移", Command.ITEM, 11);
	public Command confirmCommand = new Command("确定", Command.OK, 1);
	public Command updateCommand = new Command("更新", Command.OK, 1);
	public Command fontCommand = new Command("字体", Command.ITEM, 12);
	public Command skipCommand;

	/**
	 * Says which text field a pick from listPicker fills: 0 is departureField, 1 is arrivalField,
	 * 2 is queryField. itemStateChanged sets it before the lookup starts.
	 */
	public int inputTarget;
	/**
	 * Passed unchanged to every TrainTicketQuery started from the station form.
	 */
	public static int queryType = 0;
	public static int unusedCounter = 0;
	public static boolean hasError = false;
	public static String departureStation;
	public static String arrivalStation;
	/**
	 * Three on/off switches that buildFilter turns into an exclusion string. All are true at
	 * startup, which yields an empty filter.
	 */
	public boolean[] filterFlags;
	public static boolean adShown = false;
	/**
	 * Lines of the entry file in file order, filled by loadEntries on the startup thread. getEntry
	 * indexes into it, so lookups need the load to have finished.
	 */
	public static Vector entries = null;
	public static int screenWidth;
	public static String versionHead;
	public static String versionTail;

	/**
	 * Guard flags so the input and station forms are built once and then reused.
	 */
	public boolean inputFormCreated = false;
	public boolean dataLoaded;
	public boolean stationFormCreated = false;
	public String registrationCode;
	public String versionNumber = "V5.020101103";
	public String registerMessage = "软件注册成功,感谢您购买正版软件！您的使用期为一年。";
	public String startupError = null;
	public String latestVersion;
	public String downloadUrl = "http://updates.example/ucweb/javauc.htm";
	/**
	 * A train number starting with one of these letters makes the train-number query pass page 1
	 * to TrainQuery2 instead of page 2.
	 */
	public static char[] initialLetters = { 'D', 'Z', 'T', 'K', 'N', 'L', 'A', 'Y', 'C', 'Q', 'G' };
	/**
	 * Last raw HTTP reply; ServerInfoLoader writes it and reads it.
	 */
	public static String serverResponse;

	public void startApp() throws MIDletStateChangeException {
		try {
			System.out.println("努力");
		} catch (Exception e) {
			logError(e);
		}
		// All three flags start true, so the first station query runs with an empty filter.
		filterFlags = new boolean[3];
		filterFlags[0] = true;
		filterFlags[1] = true;
		filterFlags[2] = true;
		// Splits the version string into its first four characters and the rest.
		versionHead = versionNumber.substring(0, 4);
		versionTail = versionNumber.substring(4, versionNumber.length());

		try {
			registerMessage.substring(0, 2);
			registerMessage.substring(4, 6);
			// True only once the launch counter in showadv has passed four records; see
			// initRegistration.
			boolean onLoad = initRegistration();
			LogoCanvas logo = new LogoCanvas();
			display.setCurrent(logo);
			// Entry loading runs during the logo delay so station lookups have data; dataLoaded
			// flips when it ends.
			Thread thread = new Thread(new Runnable() {
				public final void run() {
					loadEntries(new StringBuffer(String.valueOf("/data/zmhzsy1")).append(".txt").toString());
					System.gc();
					dataLoaded = true;
				}
			});
			thread.start();
			if (hasError) {
				showAlert(departureStation, null, exitCommand.getLabel());
				return;
			}
			if (startupError != null) {
				showAlert(startupError, stationForm, "退出");
				return;
			}

			// Keeps the logo on screen for three seconds on the thread that called startApp.
			Thread.sleep(3000L);
			System.out.println(onLoad);
			// While the counter has not passed four, which covers the first five launches, a
			// notice form with Skip and OK comes first. Later launches go straight to the main
			// menu.
			if (!onLoad) {
				warningForm = new Form("温馨提示");
				warningForm.append("UCWEB是最好最省最新的手机浏览器,安装UCWEB后本软件将支持在线升级功能。点击[OK]下载UCWEB!友情提示：在线下载UCWEB，将会产生少量GPRS流量费用!\n\n点击[Skip]进入java查询界面");
				skipCommand = new Command("Skip", Command.OK, 1);
				okCommand = new Command("OK", Command.CANCEL, 2);
				warningForm.addCommand(skipCommand);
				warningForm.addCommand(okCommand);
				warningForm.setCommandListener(this);
				display.setCurrent(warningForm);
			} else
				showMainMenu();
		} catch (Exception e) {
			logError(e);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public void commandAction(Command c, Displayable s) {
		// Each block tests the source screen, and blocks that do not return fall through to later
		// tests; homeCommand is checked whatever the screen.
		if ((s == aboutScreen) && (c == backCommand)) {
			display.setCurrent(mainMenu);
		}
		if (s == fontForm) {
			if (c == backCommand) {
				display.setCurrent(settingsList);
			}
			if (c == confirmCommand) {
				System.out.println("正准备获取！");
				// The choice positions index ImageUtils tables that hold the actual Font
				// constants. Those values are stored as strings and also applied to fontSetting at
				// once.
				int fontFace = ImageUtils.fontFaces[fontNameChoice.getSelectedIndex()];
				int fontSize = ImageUtils.fontSizes[fontSizeChoice.getSelectedIndex()];
				System.out.println("字体名称:" + fontFace);
				System.out.println("字体大小:" + fontSize);
				String[][] fontRecord = new String[1][2];
				fontRecord[0][0] = String.valueOf(fontFace);
				fontRecord[0][1] = String.valueOf(fontSize);
				saveRecords(ImageUtils.fontStore, fontRecord);
				ImageUtils.fontSetting[0] = fontFace;
				ImageUtils.fontSetting[1] = fontSize;
				display.setCurrent(settingsList);
			}
		}
		if (s == settingsList) {
			if (c == addCommand) {
				settingsForm = buildSettingsForm();
				settingsForm.addCommand(backCommand);
				settingsForm.addCommand(confirmCommand);
				settingsForm.setCommandListener(this);
				display.setCurrent(settingsForm);
			}
			if (c == deleteCommand) {
				// Confirmation is asked in a separate Alert whose own listener does the removal,
				// so this branch only builds the prompt.
				int selectedIndex = settingsList.selectedIndex;
				int fieldIndex = Integer.parseInt(ImageUtils.columnSettings[selectedIndex][0]);

				final String fieldLabel = ImageUtils.trainLabels[fieldIndex];
				Alert alert = new Alert("提醒");
				alert.setString("确实要禁止显示：[" + fieldLabel + "]字段吗?");
				alert.setType(AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				alert.addCommand(confirmCommand);
				alert.addCommand(cancelCommand);
				display.setCurrent(alert);
				alert.setCommandListener(new CommandListener() {
					public final void commandAction(Command c, Displayable unused) {
						if (c == confirmCommand) {
							int selectedIndex = settingsList.selectedIndex;
							// At least one column must remain, because growTable reads table[0].
							if (ImageUtils.columnSettings.length <= 1) {
								Alert alert = new Alert("提醒");
								alert.setString("不能删除,至少要保留一项！");
								alert.setType(AlertType.ALARM);
								display.setCurrent(alert, settingsList);
								return;
							}
							// The row is removed from a Vector copy, and the in-memory table is
							// replaced only after the store rewrite succeeds.
							Vector columns = ImageUtils.gridToVector(ImageUtils.columnSettings);
							columns.removeElementAt(selectedIndex);
							String[][] newColumns = ImageUtils.vectorToGrid(columns);
							if (saveRecords(ImageUtils.settingsStore, newColumns)) {
								ImageUtils.columnSettings = newColumns;
								// the bottom row went: the selection moves onto the new bottom row
								if (selectedIndex == newColumns.length) {
									// Example: with 4 rows and index 3 selected, 3 rows remain, so
									// the selection moves to index 2; the page scrolls back if the
									// cursor was already on its first row.
									settingsList.selectedIndex -= 1;
									if (settingsList.cursorRow > 0)
										settingsList.cursorRow -= 1;
									else {
										settingsList.startRow -= 1;
									}
								}
								settingsList.repaint();
								display.setCurrent(settingsList);
							} else
								showAlert("数据更新失败，建议重新运行本软件！", null, null);
						} else if (c == cancelCommand) {
							display.setCurrent(settingsList);
						}
					}
				});
			}
			if (c == editCommand) {
				// Prefills the form from the selected row: its field index picks the choice entry
				// and its width fills the numeric field. Update is added instead of Confirm so the
				// edit branch below handles it.
				int selectedIndex = settingsList.selectedIndex;
				int fieldIndex = Integer.parseInt(ImageUtils.columnSettings[selectedIndex][0]);
				int width = Integer.parseInt(ImageUtils.columnSettings[selectedIndex][1]);
				settingsForm = buildSettingsForm();
				widthField.setString(String.valueOf(width));
				fieldChoice.setSelectedIndex(fieldIndex, true);
				settingsForm.addCommand(backCommand);
				settingsForm.addCommand(updateCommand);
				settingsForm.setCommandListener(this);
				display.setCurrent(settingsForm);
			}
			// The swap is made in memory first, then the whole table is written back. The cursor
			// moves only after a successful save.
			if ((c == moveUpCommand) && (settingsList.selectedIndex >= 1)) {
				int selectedIndex = settingsList.selectedIndex;
				String newColumnValue = ImageUtils.columnSettings[selectedIndex][0];
				String newWidthValue = ImageUtils.columnSettings[selectedIndex][1];
				ImageUtils.columnSettings[selectedIndex][0] = ImageUtils.columnSettings[(selectedIndex - 1)][0];
				ImageUtils.columnSettings[selectedIndex][1] = ImageUtils.columnSettings[(selectedIndex - 1)][1];
				ImageUtils.columnSettings[(selectedIndex - 1)][0] = newColumnValue;
				ImageUtils.columnSettings[(selectedIndex - 1)][1] = newWidthValue;
				if (saveRecords(ImageUtils.settingsStore, ImageUtils.columnSettings)) {
					settingsList.selectedIndex -= 1;
					// The cursor follows the moved row: it steps up inside the visible page, or
					// the page scrolls by one when the cursor sits on its first row.
					if (settingsList.cursorRow > 0)
						settingsList.cursorRow -= 1;
					else {
						settingsList.startRow -= 1;
					}
					settingsList.repaint();
					display.setCurrent(settingsList);
				}
			}
			// Allowed only when a row exists below. It mirrors move-up, with rowsPerPage marking
			// the bottom edge of the visible page.
			if ((c == moveDownCommand) && (settingsList.selectedIndex < ImageUtils.columnSettings.length - 1)) {
				int selectedIndex = settingsList.selectedIndex;
				String newColumnValue = ImageUtils.columnSettings[selectedIndex][0];
				String newWidthValue = ImageUtils.columnSettings[selectedIndex][1];
				ImageUtils.columnSettings[selectedIndex][0] = ImageUtils.columnSettings[(selectedIndex + 1)][0];
				ImageUtils.columnSettings[selectedIndex][1] = ImageUtils.columnSettings[(selectedIndex + 1)][1];
				ImageUtils.columnSettings[(selectedIndex + 1)][0] = newColumnValue;
				ImageUtils.columnSettings[(selectedIndex + 1)][1] = newWidthValue;
				if (saveRecords(ImageUtils.settingsStore, ImageUtils.columnSettings)) {
					settingsList.selectedIndex += 1;
					if (settingsList.cursorRow < settingsList.rowsPerPage - 1)
						settingsList.cursorRow += 1;
					else {
						settingsList.startRow += 1;
					}
					settingsList.repaint();
					display.setCurrent(settingsList);
				}
			}
			if (c == fontCommand) {
				showFontSettings();
			}
			if (c == backCommand) {
				display.setCurrent(mainMenu);
			}
		}
		if (s == settingsForm) {
			String[][] newColumns;
			// Adds a column row. A field index already present is refused; otherwise the table
			// grows by one row, and the new last row gets the chosen field index and the width
			// from widthField.
			if (c == confirmCommand) {
				int newColumn = fieldChoice.getSelectedIndex();
				int newCount = ImageUtils.columnSettings.length;
				if (containsField(ImageUtils.columnSettings, String.valueOf(newColumn))) {
					showAlert("已存在该字段,不能重复添加!", null, null);
					return;
				}
				// Example: with 4 rows, newCount is 4, growTable returns 5 rows with the last one
				// empty, and row 4 is filled here.
				newColumns = growTable(ImageUtils.columnSettings);
				newColumns[newCount][0] = String.valueOf(newColumn);
				// Parsing and re-formatting normalizes the width text, e.g. 060 becomes 60.
				newColumns[newCount][1] = String.valueOf(Integer.parseInt(widthField.getString()));
				if (saveRecords(ImageUtils.settingsStore, newColumns)) {
					ImageUtils.columnSettings = newColumns;
					settingsList.repaint();
					display.setCurrent(settingsList);
				} else {
					showAlert("数据更新失败，建议重新运行本软件！", null, null);
				}
			}
			// Overwrites the selected row in place with the chosen field index and width, then
			// saves the whole table.
			if (c == updateCommand) {
				int newColumn = fieldChoice.getSelectedIndex();
				int newWidth = Integer.parseInt(widthField.getString());
				int selectedIndex = settingsList.selectedIndex;
				ImageUtils.columnSettings[selectedIndex][0] = String.valueOf(newColumn);
				ImageUtils.columnSettings[selectedIndex][1] = String.valueOf(newWidth);
				if (saveRecords(ImageUtils.settingsStore, ImageUtils.columnSettings)) {
					settingsList.repaint();
					display.setCurrent(settingsList);
				}
			}
			if (c == backCommand) {
				display.setCurrent(settingsList);
				return;
			}
		}
		// On the notice form, OK hands the download page to the platform and exits; if the request
		// cannot be made, the main menu opens instead. Skip opens the main menu.
		if (s == warningForm) {
			if (c == okCommand) {
				try {
					platformRequest(downloadUrl);
					exitApp();
				} catch (ConnectionNotFoundException e) {
					display.setCurrent(mainMenu);
				}
			}
			if (c == skipCommand) {
				showMainMenu();
			}
		}
		if (s == recommendList) {
			if (c == okCommand) {
				int rowIndex = recommendList.getSelectedIndex();
				// List position i maps to table row i + 1, because row 0 of the recommendation
				// table holds the date code and version, not an entry.
				String link = ImageUtils.recommendations[(rowIndex + 1)][1];
				try {
					platformRequest(link);
					exitApp();
				} catch (ConnectionNotFoundException ex) {
					Alert alert = new Alert("连接失败", "由于网络原因连接失败!", null, AlertType.CONFIRMATION);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert);
				}
			}
			if (c == backCommand) {
				display.setCurrent(mainMenu);
			}

			// Returns here so a command on this list never reaches the listPicker handling further
			// down.
			return;
		}
		// Matched by label, so any command labelled like confirmCommand triggers it; the branch is
		// chosen by the grid's selectedIndex.
		if ((s == mainMenu) && (c.getLabel().equals("确定"))) {
			switch (mainMenu.selectedIndex) {
				default:
					break;
				case 0:
					initQueryForm();
					display.setCurrent(stationForm);
					break;
				case 1:
					showInputForm("车次查询", "请输入车次:");
					display.setCurrent(inputForm);
					break;
				case 2:
					showInputForm("车站查询", "请输入站名:");
					display.setCurrent(inputForm);
					break;
				case 3:
					showSettings();
					break;
				case 4:
					Thread t = new Thread(new Togo.UpdateChecker());
					t.start();
					break;
				// Uses the cached recommendation table when its stored date code is at most two
				// days old. Otherwise, or when nothing is cached, a ServerInfoLoader thread
				// fetches and stores a fresh one.
				case 5:
					String[][] strReturn = loadRecords();
					if (strReturn == null) {
						Thread thread = new Thread(new ServerInfoLoader(this, ImageUtils.recommendUrl, display, mainMenu));
						thread.start();
					} else {
						String[] dateArray = ImageUtils.currentDate();
						// Built the same way as the code parseSoftInfo stores in row 0, so
						// isOverTwoDays compares like with like.
						String currDateCode = dateArray[1] + dateArray[2];
						if (isOverTwoDays(strReturn[0][0], currDateCode)) {
							System.out.println("已经超过2天！");
							Thread thread = new Thread(new ServerInfoLoader(this, ImageUtils.recommendUrl, display, mainMenu));
							thread.start();
						} else {
							ImageUtils.recommendations = strReturn;
							showRecommendations(ImageUtils.recommendations);
						}
					}

					break;
				case 6:
					aboutScreen = new AboutCanvas();
					aboutScreen.addCommand(backCommand);
					aboutScreen.setCommandListener(this);
					display.setCurrent(aboutScreen);
					break;
				case 7:
					try {
						destroyApp(false);
						notifyDestroyed();
					} catch (MIDletStateChangeException err) {
						err.printStackTrace();
					}
			}
		}
		if (s == stationForm) {
			if (c == backCommand) {
				display.setCurrent(mainMenu);
			}
			// Reverse swaps the two fields and then runs the forward branch through a recursive
			// call, so both paths share one validation and save.
			if (c == reverseQueryCommand) {
				String temp = departureField.getString();
				departureField.setString(arrivalField.getString());
				arrivalField.setString(temp);
				commandAction(forwardQueryCommand, stationForm);
			}
			if (c == forwardQueryCommand) {
				departureStation = departureField.getString().trim();
				arrivalStation = arrivalField.getString().trim();
				// Blank fields or identical names are refused before any thread starts.
				if ((departureStation.equals(arrivalStation)) || (arrivalStation.length() <= 0) || (departureStation.length() <= 0)) {
					showAlert("出发地点与终点不能是同一个地点!并且全不能为空.", stationForm, null);
				} else {
					// The query runs on its own thread, with the filter built from filterFlags and
					// with stationForm passed along.
					Thread thread = new Thread(new TrainTicketQuery(departureStation, arrivalStation, buildFilter(filterFlags), queryType, display, stationForm));
					thread.start();
					// Stores the pair as one RstQuery record that encodePair builds from "1" and
					// "departure,arrival". Record 1 is added on first use and overwritten after
					// that, and initQueryForm reads it back.
					RecordStore thisStore = openStore("RstQuery");
					try {
						String inStr = new StringBuffer(String.valueOf(departureStation)).append(",").append(arrivalStation).toString();
						byte[] b = encodePair(String.valueOf(1), inStr);
						if (thisStore.getNumRecords() <= 0)
							thisStore.addRecord(b, 0, b.length);
						else
							updateRecord("RstQuery", 1, b);
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					} catch (RecordStoreFullException e) {
						e.printStackTrace();
					} catch (RecordStoreException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (c == homeCommand) {
			display.setCurrent(stationForm);
		}
		if (s == inputForm) {
			if (c == backCommand) {
				display.setCurrent(mainMenu);
			}
			if (c == queryCommand) {
				// The title that showInputForm set on the shared input form decides which query
				// runs.
				if (inputForm.getTitle() == "车次查询") {
					String queryStr = queryField.getString().toUpperCase().trim();
					if (queryStr.length() > 0) {
						// Example: G12 starts with a letter in initialLetters and passes page 1;
						// 1234 does not, so it passes page 2.
						char startChar = queryStr.charAt(0);
						boolean found = false;
						for (int i = 0; i < initialLetters.length; i++) {
							if (startChar == initialLetters[i]) {
								found = true;
								break;
							}
						}
						if (found)
							startStationSearch(queryStr, 1);
						else
							startStationSearch(queryStr, 2);
					} else {
						showAlert("你还没有输入车次!", null, null);
					}
				}
				if (inputForm.getTitle() == "车站查询") {
					TrainQuery trainSearch = new TrainQuery(queryField.getString().trim(), display, mainMenu);
					Thread t = new Thread(trainSearch);
					t.start();
				}
			}
		}
		// Everything below handles the station picker that showStationsByInitial builds.
		if (s != listPicker) {
			return;
		}
		// The picked name goes into the field named by inputTarget. Then the picker and its
		// okCommand are dropped, so a later screen creates its own.
		if ((c == okCommand) || (c == List.SELECT_COMMAND)) {
			int currentIndex = listPicker.getSelectedIndex();
			String selected = listPicker.getString(currentIndex);
			if (inputTarget == 0) {
				departureField.setString(selected);
			}
			if (inputTarget == 1) {
				arrivalField.setString(selected);
			}
			if (inputTarget == 2) {
				queryField.setString(selected);
			}
			if ((inputTarget == 0) || (inputTarget == 1)) {
				display.setCurrent(stationForm);
			}
			if (inputTarget == 2) {
				display.setCurrent(inputForm);
			}
			listPicker = null;
			okCommand = null;
		}
		if (c != backCommand) {
			return;
		}
		// Back clears the field that held the dot-ended initials and returns to the form that owns
		// that field.
		if (inputTarget == 0) {
			departureField.setString("");
		}
		if (inputTarget == 1) {
			arrivalField.setString("");
		}
		if (inputTarget == 2) {
			queryField.setString("");
			display.setCurrent(inputForm);
			return;
		}

		display.setCurrent(stationForm);
	}

	/**
	 * Writes two modified-UTF-8 strings, each after a two-byte length. readPairValue reads them
	 * back in the same order.
	 */
	public static byte[] encodePair(String record, String local) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeUTF(record);
		dos.writeUTF(local);

		baos.close();
		dos.close();
		byte[] byteString = baos.toByteArray();
		return byteString;
	}

	/**
	 * Skips the first string and returns the second; returns null when the bytes cannot be
	 * decoded.
	 */
	public static String readPairValue(byte[] byteString) {
		ByteArrayInputStream bais = new ByteArrayInputStream(byteString);
		DataInputStream dis = new DataInputStream(bais);
		String strLocal = null;
		try {
			dis.readUTF();
			String strRecord = null;
			strRecord = dis.readUTF();

			strLocal = strRecord;
			bais.close();
			dis.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return strLocal;
	}

	/**
	 * Opens the named store, creating it if needed; returns null if the open fails.
	 */
	public static RecordStore openStore(String storeName) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		return rs;
	}

	/**
	 * True only when the store existed and was deleted; a missing store gives false.
	 */
	public static boolean deleteStore(String storeName) {
		boolean isSuccess = false;
		try {
			RecordStore.deleteRecordStore(storeName);
			isSuccess = true;
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Overwrites an existing record. Returns 0 on success, -1 if the store is not open, -2 for a
	 * bad record id, -3 if the store is full, and -4 for any other store error.
	 */
	private static int updateRecord(String storeName, int recordID, byte[] data) throws RecordStoreNotFoundException {
		int success = 0;
		RecordStore thisStore = openStore(storeName);
		try {
			thisStore.setRecord(recordID, data, 0, data.length);
		} catch (RecordStoreNotOpenException ex) {
			success = -1;
			ex.printStackTrace();
		} catch (InvalidRecordIDException ex) {
			success = -2;
			ex.printStackTrace();
		} catch (RecordStoreFullException ex) {
			success = -3;
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			success = -4;
			ex.printStackTrace();
		}

		return success;
	}

	/**
	 * Appends one group of characters for each cleared flag. Example: flags true, false, true give
	 * 1234567890, and all true give an empty string.
	 */
	private static String buildFilter(boolean[] selected) {
		String filter = "";
		if (!selected[0])
			filter = new StringBuffer(String.valueOf(filter)).append("TKNZY").toString();
		if (!selected[1])
			filter = new StringBuffer(String.valueOf(filter)).append("1234567890").toString();
		if (!selected[2])
			filter = new StringBuffer(String.valueOf(filter)).append("LA").toString();
		return filter;
	}

	/**
	 * With a label, a new okCommand is put on the alert and routed to commandAction, which
	 * replaces the shared field. With a null domain, the platform returns to the previous screen
	 * when the alert is dismissed.
	 */
	private void showAlert(String text, Displayable domain, String label) {
		Alert dialog = new Alert("");
		dialog.setString(text);
		dialog.setType(AlertType.INFO);
		dialog.setTimeout(Alert.FOREVER);
		if (label != null) {
			okCommand = new Command(label, Command.EXIT, 1011);
			dialog.addCommand(okCommand);
			dialog.setCommandListener(this);
		}
		if (domain == null)
			display.setCurrent(dialog);
		else
			display.setCurrent(dialog, domain);
	}

	/**
	 * Returns null when the resource cannot be read.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException err) {
			err.printStackTrace();
		}
		return image;
	}

	/**
	 * Counts the records in showadv. More than four sets adShown and returns true; otherwise one
	 * more record is added and false is returned. Example: launches one to five find 0 to 4
	 * records and each adds one, so the sixth launch finds 5 and returns true.
	 */
	private boolean initRegistration() {
		int resultNumber = 0;
		adShown = false;
		RecordStore r = openStore("showadv");
		try {
			resultNumber = r.getNumRecords();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		}
		if (resultNumber > 4) {
			adShown = true;
		} else {
			registrationCode = "123456";
			try {
				String[] inStr = {
					versionNumber,
						registrationCode,
						versionNumber.substring(0, 1)
				};
				byte[] b = StringArrayCodec.encodeStrings(inStr);
				try {
					r.addRecord(b, 0, b.length);
				} catch (RecordStoreNotOpenException err1) {
					err1.printStackTrace();
				} catch (RecordStoreFullException err1) {
					err1.printStackTrace();
				} catch (RecordStoreException err1) {
					err1.printStackTrace();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return adShown;
	}

	/**
	 * Replaces a store whole: deletes it, recreates it and adds one record per row in array order.
	 * If the delete fails, for example because the store does not exist yet, nothing is written
	 * and false is returned. A failed encode or add sets false, but the loop keeps writing the
	 * later rows.
	 */
	public boolean saveRecords(String storeName, String[][] saveData) {
		RecordStore r = null;
		boolean isSuccess = false;
		boolean flag = deleteStore(storeName);
		if (flag) {
			byte[] b = null;
			r = openStore(storeName);
			isSuccess = true;
			// Rows go into a newly created store, so record ids follow row order from 1, which is
			// what the loaders read as 1..n.
			for (int i = 0; i < saveData.length; i++) {
				String[] inStr = saveData[i];
				try {
					b = StringArrayCodec.encodeStrings(inStr);
				} catch (IOException err) {
					isSuccess = false;
					err.printStackTrace();
				}
				try {
					r.addRecord(b, 0, b.length);
				} catch (RecordStoreNotOpenException err1) {
					isSuccess = false;
					err1.printStackTrace();
				} catch (RecordStoreFullException err1) {
					isSuccess = false;
					err1.printStackTrace();
				} catch (RecordStoreException err1) {
					isSuccess = false;
					err1.printStackTrace();
				}
			}
			try {
				r.closeRecordStore();
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Reads the SysSetting records 1..n into columnSettings, each row as [field index, width]. An
	 * empty store is seeded with four default columns, each a quarter of the screen wide; e.g.
	 * screenWidth 240 gives width 60 for fields 0, 2, 3 and 5.
	 */
	private static void loadSettings() {
		RecordStore r = null;
		int resultNumber = 0;
		adShown = false;
		r = openStore("SysSetting");
		try {
			resultNumber = r.getNumRecords();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		}
		if (resultNumber > 0) {
			ImageUtils.columnSettings = new String[resultNumber][2];
			// Expects record ids to run from 1 to n without gaps, as saveRecords leaves them.
			for (int i = 1; i <= resultNumber; i++) {
				try {
					byte[] b = r.getRecord(i);
					String[] out = null;
					try {
						out = StringArrayCodec.decodeStrings(b, 2);
						for (int j = 0; j < out.length; j++)
							ImageUtils.columnSettings[(i - 1)][j] = out[j];
					} catch (IOException err) {
						err.printStackTrace();
					}
				} catch (RecordStoreNotOpenException err) {
					err.printStackTrace();
				} catch (InvalidRecordIDException err) {
					err.printStackTrace();
				} catch (RecordStoreException err) {
					err.printStackTrace();
				}
			}
		} else {
			System.out.println(new StringBuffer("屏幕宽度:").append(screenWidth).toString());
			int widthString = screenWidth / 4;
			String width = String.valueOf(widthString);
			try {
				byte[] b;
				String[][] fields = {
					{
						"0", width
				},
				{
					"2", width
				},
				{
					"3", width
				},
				{
					"5", width
				}
				};
				ImageUtils.columnSettings = fields;
				for (int i = 0; i < fields.length; i++) {
					String[] inStr = fields[i];
					b = StringArrayCodec.encodeStrings(inStr);
					try {
						r.addRecord(b, 0, b.length);
					} catch (RecordStoreNotOpenException err1) {
						err1.printStackTrace();
					} catch (RecordStoreFullException err1) {
						err1.printStackTrace();
					} catch (RecordStoreException err1) {
						err1.printStackTrace();
					}
				}

			} catch (IOException err) {
				err.printStackTrace();
			}
		}

		try {
			r.closeRecordStore();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		} catch (RecordStoreException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Builds the station form once; later calls reuse it with whatever text its fields hold.
	 */
	private void initQueryForm() {
		if (!stationFormCreated) {
			stationForm = new Form("站站查询");
			stationForm.append(departureField);
			stationForm.append(arrivalField);
			stationForm.addCommand(forwardQueryCommand);
			stationForm.addCommand(reverseQueryCommand);
			stationForm.addCommand(backCommand);
			stationForm.setCommandListener(this);
			stationForm.setItemStateListener(this);
			try {
				RecordStore rs = openStore("RstQuery");
				int intSize = rs.getNumRecords();
				// Restores the last saved pair: the second string of record 1 is split at the
				// comma into departure and arrival.
				if (intSize > 0) {
					byte[] bs = rs.getRecord(1);
					String strRec = readPairValue(bs);
					String[] readStr = splitString(strRec, 2, ",");
					departureField.setString(readStr[0]);
					arrivalField.setString(readStr[1]);
				}
				rs.closeRecordStore();
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
			stationFormCreated = true;
		}
	}

	/**
	 * One input form serves both queries. First use builds it; later uses only swap its title and
	 * label and clear its text.
	 */
	private void showInputForm(String title, String label) {
		if (!inputFormCreated) {
			inputForm = new Form(title);
			queryField = new TextField(label, null, 30, TextField.ANY);
			inputForm.append(queryField);
			inputForm.addCommand(backCommand);
			inputForm.addCommand(queryCommand);
			inputForm.setCommandListener(this);
			inputForm.setItemStateListener(this);
			inputFormCreated = true;
		} else {
			inputForm.setTitle(title);
			queryField.setLabel(label);
			queryField.setString("");
		}
	}

	/**
	 * Runs the train-number search on its own thread and passes the input form along.
	 */
	private void startStationSearch(String initial, int pageNumber) {
		TrainQuery2 search = new TrainQuery2(initial, inputForm, display, pageNumber);
		Thread t = new Thread(search);
		t.start();
	}

	/**
	 * Records which field changed in inputTarget before searching, so the picker's OK and Back
	 * know what to fill. The query field counts only while the form has the station-query title.
	 */
	public void itemStateChanged(Item item) {
		if (item == departureField) {
			inputTarget = 0;
			searchOnDot(departureField);
		}
		if (item == arrivalField) {
			inputTarget = 1;
			searchOnDot(arrivalField);
		}
		if ((item == queryField) && (inputForm.getTitle() == "车站查询")) {
			inputTarget = 2;
			searchOnDot(queryField);
		}
	}

	/**
	 * Fills fieldCount slots from left to right and trims each piece. When no separator remains,
	 * the rest goes into the last slot untrimmed and extra pieces are dropped. Example: "A, B"
	 * with 2 gives ["A", " B"].
	 */
	public static String[] splitString(String source, int fieldCount, String splitCharacter) {
		String[] outStr = new String[fieldCount];
		int index = 0;
		String tempSource = source;
		for (int i = 1; i <= fieldCount; i++) {
			int pos = tempSource.indexOf(splitCharacter, index);
			if (pos == -1) {
				outStr[(fieldCount - 1)] = tempSource.substring(index);
				break;
			}
			String sub = tempSource.substring(index, pos).trim();
			outStr[(i - 1)] = sub;
			index = pos + 1;
		}
		return outStr;
	}

	/**
	 * destroyApp does nothing here, so exiting comes down to notifyDestroyed.
	 */
	private void exitApp() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException err) {
			err.printStackTrace();
		}
	}

	public static void logError(Exception e) {
		e.toString();
	}

	// A trailing '.' after at least two characters triggers a lookup by initials
	private String searchOnDot(final TextField field) {
		// Only dot-ended input of three or more characters, after trimming and uppercasing, starts
		// a lookup; the method always returns null.
		final String upper = field.getString().trim().toUpperCase();
		if ((upper.length() > 2) && (upper.charAt(upper.length() - 1) == '.')) {
			// The lookup reads resource files, so it runs on a new thread behind a loading screen.
			Thread thread = new Thread(new Runnable() {
				public String text = upper;
				public TextField input = field;

				public final void run() {
					LoadingCanvas loadingCanvas = new LoadingCanvas("正在查询", true);
					display.setCurrent(loadingCanvas);
					showStationsByInitial(text);
					// With no match the picker is empty: the user gets an alert, and dots in the
					// field become spaces before the text is trimmed, which removes a trailing
					// dot.
					if (listPicker.size() <= 0) {
						showAlert("对不起，没有此索引。", input == queryField ? inputForm : stationForm, null);
						input.setString(input.getString().replace('.', ' ').trim());
					}
					loadingCanvas.stop();
				}

			});
			thread.start();
		}
		return null;
	}

	// zmsy.txt holds an 8-digit record range per first letter; zm.txt holds 9-byte records ending in a 4-digit entry index
	private void showStationsByInitial(String text) {
		InputStream zmsyStream = null;
		StringBuffer sb = new StringBuffer();
		byte[] record = new byte[8];

		// key is the text without its trailing dot. The first letter picks an 8-byte slot after a
		// 3-byte header; e.g. BJ. gives key BJ and skips 3 + 8 bytes for B.
		String key = text.toUpperCase().substring(0, text.length() - 1);
		char initial = text.toUpperCase().charAt(0);
		int initialIndex = (initial - 'A') * 8;
		try {
			zmsyStream = getClass().getResourceAsStream("/data/zmsy.txt");
			zmsyStream.skip(3L);
			zmsyStream.skip(initialIndex);
			zmsyStream.read(record);

			for (int i = 0; i < 8; i++) {
				sb.append((char) record[i]);
			}
			String s1234 = sb.toString();
			sb.delete(0, sb.length());
			zmsyStream.close();

			boolean found = false;
			listPicker = new List("", List.IMPLICIT);
			okCommand = new Command("确定", Command.OK, 1);
			listPicker.addCommand(okCommand);
			listPicker.addCommand(backCommand);
			listPicker.setCommandListener(this);
			Image image = loadImage("/pic/item.png");

			record = new byte[9];
			InputStream zmStream = getClass().getResourceAsStream("/data/zm.txt");
			zmStream.skip(3L);
			// The slot holds two 4-digit record numbers. Example: slot 00120030 gives start 12 and
			// end 30, so zm.txt skips 3 + 12 * 9 = 111 bytes.
			int start = toInt(s1234.substring(0, 4));
			int end = toInt(s1234.substring(4, 8));
			zmStream.skip(start * 9);
			for (int i = start; i <= end; i++) {
				zmStream.read(record);
				for (int j = 0; j < 9; j++)
					sb.append((char) record[j]);
				String zm = sb.toString();
				sb.delete(0, sb.length());
				// The characters before the 4-digit index, trimmed, are the initials compared with
				// key.
				String s1 = zm.substring(0, zm.length() - 4).trim();
				if (found)
					break;
				// Matching records lie next to each other. After the first hit, records are read
				// until one differs or the file ends, and found then stops the outer loop.
				if (s1.equals(key)) {
					String s2 = getEntry(toInt(zm.substring(zm.length() - 4)));
					listPicker.append(s2, image);
					sb = new StringBuffer();
					while (!found) {
						if (zmStream.read(record) < 9) {
							found = true;
							break;
						}
						for (int j = 0; j < 9; j++) {
							sb.append((char) record[j]);
						}
						zm = sb.toString();
						sb.delete(0, sb.length());
						s1 = zm.substring(0, zm.length() - 4).trim();
						if (s1.equals(key)) {
							s2 = getEntry(toInt(zm.substring(zm.length() - 4)));
							listPicker.append(s2, image);
						} else {
							found = true;
							break;
						}
					}
				}
			}
			zmStream.close();
			// Only a non-empty picker is shown; searchOnDot handles the empty case.
			if (listPicker.size() > 0)
				display.setCurrent(listPicker);
		} catch (Exception err) {
			System.out.println(new StringBuffer("readUTF Error:").append(err.toString()).toString());
		}
	}

	public static int toInt(String s) {
		return Integer.parseInt(s);
	}

	/**
	 * Needs loadEntries to have finished; index is the 4-digit number at the end of a zm.txt
	 * record.
	 */
	public static String getEntry(int index) {
		return entries.elementAt(index).toString();
	}

	/**
	 * Reads the whole entry file into memory and stores one element per line in entries. Always
	 * returns true, also after a read error.
	 */
	public final boolean loadEntries(String path) {
		InputStream resourceStream = null;

		resourceStream = getClass().getResourceAsStream(path);

		StringBuffer sb = new StringBuffer();
		entries = new Vector();

		// Room for 34000 bytes after a two-byte length header; a longer file is cut at that size,
		// because the read then asks for 0 bytes and gets 0.
		int maxLength = 34000;
		int actualLength = 0;
		byte[] data = new byte[maxLength + 2];
		try {
			// A stream may give less than the whole file at a time, so it is read until its end
			int count = 0;
			while ((count = resourceStream.read(data, 2 + actualLength, maxLength - actualLength)) > 0) {
				actualLength += count;
			}

			resourceStream.close();

			// Prefix the length so the whole file can be decoded with readUTF
			data[0] = ((byte) ((actualLength & 0xFF00) >> 8));
			data[1] = ((byte) (actualLength & 0xFF));

			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, actualLength + 2);
			DataInputStream input = new DataInputStream(bais);
			StringBuffer temp = null;
			temp = new StringBuffer();
			// readUTF decodes modified UTF-8, which matches standard UTF-8 for text without NUL or
			// supplementary characters.
			temp.append(input.readUTF());

			input.close();

			int i = 0;

			// Skip the byte order mark
			if (temp.charAt(0) == 65279)
				i = 1;
			while (i < temp.length()) {
				while ((i < temp.length()) && (temp.charAt(i) != '\r')) {
					sb.append(temp.charAt(i));
					i++;
				}
				// Steps over the carriage return and the character after it. A last line with no
				// carriage return still becomes an entry.
				i += 2;
				entries.addElement(sb.toString());
				sb.delete(0, sb.length());
			}
		} catch (IOException err) {
			err.printStackTrace();
		}
		return true;
	}

	/**
	 * Reloads the column settings from the store before building the list screen.
	 */
	private void showSettings() {
		loadSettings();
		settingsList = new BusQueryCanvas(ImageUtils.columnSettings, display, stationForm, "设置选项", 5);
		settingsList.addCommand(backCommand);
		settingsList.addCommand(addCommand);
		settingsList.addCommand(editCommand);
		settingsList.addCommand(deleteCommand);
		settingsList.addCommand(moveUpCommand);
		settingsList.addCommand(moveDownCommand);
		settingsList.addCommand(fontCommand);
		settingsList.setCommandListener(this);
		display.setCurrent(settingsList);
	}

	/**
	 * Compares only the first column, the field index held as a string.
	 */
	private static boolean containsField(String[][] fields, String newField) {
		boolean contains = false;
		for (String[] field : fields) {
			if (field[0].equals(newField)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Copies into a table one row longer and leaves the new last row null; table[0] must exist to
	 * give the column count.
	 */
	private static String[][] growTable(String[][] table) {
		int oldRows = table.length;
		int oldColumns = table[0].length;
		String[][] newTable = new String[oldRows + 1][oldColumns];
		for (int i = 0; i < oldRows; i++) {
			for (int j = 0; j < oldColumns; j++) {
				newTable[i][j] = table[i][j];
			}
		}
		return newTable;
	}

	/**
	 * Builds fresh choice and width items each time, replacing the fields that commandAction reads
	 * on Confirm or Update; the width starts at 60.
	 */
	private Form buildSettingsForm() {
		Form sf = null;
		widthField = new TextField("显示的宽度", "60", 8, TextField.NUMERIC);
		fieldChoice = new ChoiceGroup("显示字段", ChoiceGroup.EXCLUSIVE, ImageUtils.trainLabels, null);

		sf = new Form("设置选项");
		sf.append(fieldChoice);
		sf.append(widthField);
		return sf;
	}

	/**
	 * Returns the body decoded as UTF-8 after dropping three leading bytes, or null on any
	 * failure. A missing Content-Type header makes equals throw, and the empty catch turns that
	 * into null.
	 */
	public static String httpGet(String url) {
		StringBuffer sb = new StringBuffer();
		String s = null;

		HttpConnection c = null;
		InputStream is = null;

		try {
			c = (HttpConnection) Connector.open(url);
			is = c.openInputStream();

			String contentType = c.getHeaderField("Content-Type");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int ch = -1;

			// A reply not typed text/plain gets one retry on a fresh connection; a second mismatch
			// returns null.
			if (!contentType.equals("text/plain")) {
				System.out.println("需要二次确认了！！！！！！！！！！！！！！");
				is.close();
				c.close();
				c = (HttpConnection) Connector.open(url);
				is = c.openInputStream();
				contentType = c.getHeaderField("Content-Type");
				if (!contentType.equals("text/plain")) {
					is.close();
					c.close();
					return null;
				}
			}
			is.skip(3L);
			while ((ch = is.read()) != -1) {
				bo.write(ch);
			}

			s = new String(bo.toByteArray(), "UTF-8");

			bo.close();

			is.close();
			c.close();
		} catch (Exception localException) {
		}
		return s;
	}

	/**
	 * Reads the recommendation store into a two-column table in record order; returns null when
	 * the store is empty.
	 */
	private static String[][] loadRecords() {
		RecordStore r = null;
		int resultNumber = 0;
		String[][] x = null;
		r = openStore(ImageUtils.recommendStore);
		try {
			resultNumber = r.getNumRecords();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		}
		if (resultNumber > 0) {
			x = new String[resultNumber][2];
			for (int i = 1; i <= resultNumber; i++) {
				try {
					byte[] b = r.getRecord(i);

					String[] out = null;
					try {
						out = StringArrayCodec.decodeStrings(b, 2);
						for (int j = 0; j < out.length; j++)
							x[(i - 1)][j] = out[j];
					} catch (IOException err) {
						err.printStackTrace();
					}
				} catch (RecordStoreNotOpenException err) {
					err.printStackTrace();
				} catch (InvalidRecordIDException err) {
					err.printStackTrace();
				} catch (RecordStoreException err) {
					err.printStackTrace();
				}
			}
		}
		try {
			r.closeRecordStore();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		} catch (RecordStoreException err) {
			err.printStackTrace();
		}
		System.out.println("都执行到了这里！说明当读取记录为空时也没有跳出！");
		return x;
	}

	/**
	 * Row 0 holds today's date code and the number between the v tags. Each later row is one name
	 * and link pair from the e section, in order.
	 */
	public static String[][] parseSoftInfo(String s) {
		Vector extracted = new Vector();
		Vector row = null;
		int startVPos = s.indexOf("<v>") + 3;
		int endVPos = s.indexOf("</v>");
		String strVersion = s.substring(startVPos, endVPos);
		int version = Integer.parseInt(strVersion);
		String[] today = ImageUtils.currentDate();
		String todayCode = today[1] + today[2];
		row = new Vector();
		row.addElement(todayCode);
		row.addElement(String.valueOf(version));
		extracted.addElement(row);

		int startPos = s.indexOf("<e>");
		int endPos = s.indexOf("</e>");
		String paragraph = s.substring(startPos + 3, endPos);
		String trimParagraph = null;

		// Each pass cuts one <cn>name</cn><herf>link</herf> pair from the front. Example:
		// <cn>A</cn><herf>B</herf> gives the line A</cn><herf>B, with name A and link B after the
		// 11-character separator.
		while ((trimParagraph = paragraph.trim()).indexOf("<cn>") >= 0) {
			startPos = trimParagraph.indexOf("<cn>");
			endPos = trimParagraph.indexOf("</herf>");
			String line = trimParagraph.substring(startPos + 4, endPos);
			int splitpos = line.indexOf("</cn><herf>");
			row = new Vector();
			row.addElement(line.substring(0, splitpos));
			row.addElement(line.substring(splitpos + 11));
			extracted.addElement(row);
			// Resumes after the 7-character closing link tag.
			paragraph = trimParagraph.substring(endPos + 7);
		}

		String[][] out = ImageUtils.vectorToGrid(extracted);
		return out;
	}

	/**
	 * Lists rows from index 1 only, because row 0 is the date and version header.
	 */
	public void showRecommendations(String[][] x) {
		int dimension = x.length;
		recommendList = new List("精彩推荐", List.IMPLICIT);
		Image img = loadImage("/pic/item.png");
		for (int i = 1; i < dimension; i++) {
			recommendList.append(x[i][0], img);
		}
		okCommand = new Command("确定", Command.OK, 1);
		recommendList.addCommand(okCommand);
		recommendList.addCommand(backCommand);
		recommendList.setCommandListener(this);
		display.setCurrent(recommendList);
	}

	/**
	 * Sums the days of the months before the given one, with a 28-day February; month 3 gives 31 +
	 * 28 = 59.
	 */
	private static int daysBeforeMonth(int monthint) {
		int result = 0;
		int[] dayInEveryMonth = {
			31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
		};
		for (int i = 0; i < monthint - 1; i++) {
			result += dayInEveryMonth[i];
		}
		return result;
	}

	/**
	 * Each code is read as a two-digit month and a two-digit day and turned into a day of the
	 * year. A gap of more than two days, or a negative gap, counts as stale. Example: day numbers
	 * 64 and 67 differ by 3, so true; 64 and 66 differ by 2, so false.
	 */
	private boolean isOverTwoDays(String oldCode, String newCode) {
		int[] oldRec = new int[2];
		int[] newRec = new int[2];
		boolean result = false;
		oldRec[0] = Integer.parseInt(oldCode.substring(0, 2));
		oldRec[1] = Integer.parseInt(oldCode.substring(2, 4));
		newRec[0] = Integer.parseInt(newCode.substring(0, 2));
		newRec[1] = Integer.parseInt(newCode.substring(2, 4));
		int oldParam = daysBeforeMonth(oldRec[0]) + oldRec[1];
		int newParam = daysBeforeMonth(newRec[0]) + newRec[1];
		int sub = newParam - oldParam;
		if ((sub > 2) || (sub < 0)) {
			result = true;
		}
		return result;
	}

	/**
	 * Preselects the entries that match the current fontSetting through fontToIndex; Confirm in
	 * commandAction reads the choices back through ImageUtils.fontFaces and fontSizes.
	 */
	private void showFontSettings() {
		fontForm = new Form("字体设置");
		fontSizeChoice = new ChoiceGroup("字体大小", ChoiceGroup.EXCLUSIVE, ImageUtils.fontSizeLabels, null);
		fontNameChoice = new ChoiceGroup("字体名称", ChoiceGroup.EXCLUSIVE, ImageUtils.fontNames, null);

		int[] index = fontToIndex(ImageUtils.fontSetting[0], ImageUtils.fontSetting[1]);
		fontNameChoice.setSelectedIndex(index[0], true);
		fontSizeChoice.setSelectedIndex(index[1], true);

		fontForm.append(fontSizeChoice);
		fontForm.append(fontNameChoice);
		fontForm.addCommand(confirmCommand);
		fontForm.addCommand(backCommand);
		fontForm.setCommandListener(this);
		display.setCurrent(fontForm);
	}

	/**
	 * Record 1 holds face and size as decimal strings. An empty store gets the system face and
	 * medium size in memory and "0","0" in the store, which are the MIDP values of those two
	 * constants.
	 */
	private static void loadFontSettings() {
		RecordStore r = null;
		int resultNumber = 0;
		r = openStore(ImageUtils.fontStore);
		try {
			resultNumber = r.getNumRecords();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		}
		if (resultNumber > 0) {
			try {
				byte[] b = r.getRecord(1);
				try {
					String[] out = StringArrayCodec.decodeStrings(b, 2);
					ImageUtils.fontSetting[0] = Integer.parseInt(out[0]);
					ImageUtils.fontSetting[1] = Integer.parseInt(out[1]);
					System.out.println(new StringBuffer("字体信息:").append(out[0]).toString());
				} catch (IOException err) {
					err.printStackTrace();
				}
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (InvalidRecordIDException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
		} else {
			try {
				String[] inStr = {
					"0", "0"
				};
				ImageUtils.fontSetting[0] = Font.FACE_SYSTEM;
				ImageUtils.fontSetting[1] = Font.SIZE_MEDIUM;
				byte[] b = StringArrayCodec.encodeStrings(inStr);
				try {
					r.addRecord(b, 0, b.length);
				} catch (RecordStoreNotOpenException err1) {
					err1.printStackTrace();
				} catch (RecordStoreFullException err1) {
					err1.printStackTrace();
				} catch (RecordStoreException err1) {
					err1.printStackTrace();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		try {
			r.closeRecordStore();
		} catch (RecordStoreNotOpenException err) {
			err.printStackTrace();
		} catch (RecordStoreException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Maps monospace, proportional and system to positions 0, 1 and 2, and large, medium and small
	 * to 0, 1 and 2; an unmatched value leaves 0.
	 */
	private static int[] fontToIndex(int face, int size) {
		System.out.println(new StringBuffer("fontname;").append(face).append(",fontsize:").append(size).toString());

		int[] resultIndex = new int[2];
		if (face == Font.FACE_MONOSPACE)
			resultIndex[0] = 0;
		else if (face == Font.FACE_PROPORTIONAL)
			resultIndex[0] = 1;
		else if (face == Font.FACE_SYSTEM) {
			resultIndex[0] = 2;
		}

		if (size == Font.SIZE_LARGE)
			resultIndex[1] = 0;
		else if (size == Font.SIZE_MEDIUM)
			resultIndex[1] = 1;
		else if (size == Font.SIZE_SMALL) {
			resultIndex[1] = 2;
		}
		return resultIndex;
	}

	/**
	 * Shows the grid first, then loads the column and font settings into ImageUtils.
	 */
	private void showMainMenu() {
		mainMenu = new ThumbnailGrid();
		mainMenu.setCommandListener(this);
		mainMenu.addCommand(confirmCommand);
		display.setCurrent(mainMenu);
		loadSettings();
		loadFontSettings();
	}

	/**
	 * Fetches the remote version text on its own thread, compares it with versionNumber and offers
	 * a download when it is newer; it also listens to its own prompt.
	 */
	public final class UpdateChecker implements Runnable, CommandListener {
		public Alert updateAlert;

		public final void run() {
			LoadingCanvas loadingCanvas = new LoadingCanvas("正在检测最新版本", true);
			display.setCurrent(loadingCanvas);
			int lastChar = -1;
			String url = "http://updates.example/java/verinfo.txt";
			HttpConnection c = null;
			InputStream is = null;
			StringBuffer sb = new StringBuffer();
			try {
				c = (HttpConnection) Connector.open(url);
				is = c.openInputStream();
				String HF = c.getHeaderField("Content-Type");
				// Same one-retry rule as httpGet, but a second mismatch shows a blocked-connection
				// alert over the main menu.
				if (!HF.equals("text/plain")) {
					is.close();
					c.close();
					c = (HttpConnection) Connector.open(url);
					is = c.openInputStream();
					HF = c.getHeaderField("Content-Type");
					System.out.println(new StringBuffer("HF:").append(HF).toString());
					if (!HF.equals("text/plain")) {
						System.out.println("False");
						is.close();
						c.close();
						loadingCanvas.stop();
						Alert blockedAlert = new Alert("连接失败", "本软件的联网操作遭到阻止.", null, AlertType.CONFIRMATION);
						blockedAlert.setTimeout(Alert.FOREVER);
						display.setCurrent(blockedAlert, mainMenu);
						return;
					}
				}
				while ((lastChar = is.read()) != -1) {
					sb.append((char) lastChar);
				}
				String s = sb.toString();
				System.out.println(new StringBuffer("返回字符串：").append(s).toString());
				// Both version strings drop the same character positions before being compared as numbers
				sb = sb.deleteCharAt(0);
				sb = sb.deleteCharAt(1);
				sb = sb.deleteCharAt(3);
				String latest = sb.toString();
				latestVersion = latest;
				sb = new StringBuffer();
				// Example: versionNumber V5.020101103 loses index 0, then index 1, then index 3 of
				// what remains, giving 502101103, which fits in an int.
				sb.append(versionNumber.toCharArray());
				sb = sb.deleteCharAt(0);
				sb = sb.deleteCharAt(1);
				sb = sb.deleteCharAt(3);
				String cv = sb.toString();

				is.close();
				c.close();

				// compared before the loading screen stops: a reply that is no number stops it in the catch
				boolean newer = Integer.parseInt(latest) > Integer.parseInt(cv);
				loadingCanvas.stop();
				// A newer version gets OK and Cancel routed to this object's commandAction; OK is
				// a new okCommand that replaces the shared field.
				if (newer) {
					okCommand = new Command("OK", Command.OK, 2);
					updateAlert = new Alert("提醒", new StringBuffer("可以升级,下载？\r\n最新:").append(s).append("\r\n当前:").append(versionNumber).toString(), null, AlertType.CONFIRMATION);
					updateAlert.setCommandListener(this);
					updateAlert.addCommand(okCommand);
					updateAlert.addCommand(cancelCommand);
					updateAlert.setTimeout(Alert.FOREVER);
					display.setCurrent(updateAlert);
				} else {
					updateAlert = new Alert("提醒", "不 需 要 升 级!", null, AlertType.CONFIRMATION);
					updateAlert.setTimeout(Alert.FOREVER);
					display.setCurrent(updateAlert, mainMenu);
				}
			} catch (IOException err) {
				loadingCanvas.stop();
				Alert failAlert = new Alert("连接失败", "由于网络原因导致连接失败.", null, AlertType.CONFIRMATION);
				failAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(failAlert, mainMenu);
			} catch (Exception err) {
				loadingCanvas.stop();
				Alert failAlert = new Alert("连接失败", "由于网络原因导致连接失败,请稍后再试.", null, AlertType.CONFIRMATION);
				failAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(failAlert, mainMenu);
			}
		}

		/**
		 * OK passes a download link built from latestVersion to the platform and exits; if the
		 * request cannot start, an alert shows instead.
		 */
		public final void commandAction(Command c, Displayable s) {
			if (s == updateAlert) {
				if (c == okCommand) {
					try {
						platformRequest("http://updates.example/java/Update/Togo" + latestVersion + ".jar");
						exitApp();
					} catch (ConnectionNotFoundException ce1) {
						Alert ca = new Alert("连接失败", "由于网络原因导致连接失败.", null, AlertType.CONFIRMATION);
						ca.setTimeout(Alert.FOREVER);
						display.setCurrent(ca);
					}
				}
				if (c == cancelCommand)
					display.setCurrent(mainMenu);
			}
		}
	}

}
