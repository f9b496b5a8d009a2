#!/usr/bin/env bash
# Starts the app under Robolectric (see src/test/.../launcher/AppLauncher.kt) with the given steps,
# or the steps in the one file given, or with none the steps typed on standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.welvizo.lollipopmr.launcher.AppLauncher "$@"
