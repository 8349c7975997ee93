#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with the vendor stand-ins: see README.md.
set -e
cd "$(dirname "$0")/.."
mvn -q -o test-compile 2>/dev/null || mvn -q test-compile
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp target/test-classes:target/classes:$(cat target/cp.txt) com.soltatec.Start
