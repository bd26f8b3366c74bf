#!/usr/bin/env bash
# The start command: builds if needed, then runs the program under Robolectric (see README),
# one step a line from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
exec java ${JAVA_OPTS:-} -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
    -cp "target/test-classes:target/classes:target/monitor-classes:$(cat target/test-cp.txt)" \
    org.junit.runner.JUnitCore co.quarevio.hometv.Start
