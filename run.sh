#!/usr/bin/env bash
# Builds Togo when needed, starts the stand-in server for its update and recommendation addresses,
# and opens it in the MicroEmulator window. The server stops when the window closes.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
if [ ! -f target/classpath.txt ] || [ -n "$(find pom.xml src/main stubs -newer target/classpath.txt -print -quit)" ]; then
	mvn -B -q -Dmaven.test.skip=true package dependency:build-classpath \
		-Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" StandInServer stubs/www "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main --appclassloader system Togo
