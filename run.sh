#!/usr/bin/env bash
# Builds Togo when needed and opens it in the MicroEmulator window.
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find pom.xml src/main stubs -newer target/classpath.txt -print -quit)" ]; then
	mvn -B -q -Dmaven.test.skip=true package dependency:build-classpath \
		-Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --appclassloader system Togo
