#!/usr/bin/env bash
# Starts the app under Robolectric (see src/test/.../launcher/AppLauncher.kt) with the given steps,
# or the steps in the one file given.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.welvizo.lollipopmr.launcher.AppLauncher "$@"
