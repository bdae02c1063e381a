#!/usr/bin/env bash
# Starts the program the way a person uses it: builds it, starts the STAND-IN server
# (stubs/java/org/torvevio/nulaz/stub/StubServer.java, which replaces the real service, its map
# tiles, sponsor banner and SMS gateway) on 127.0.0.1:$NULAZ_STUB_PORT (default 8765), then opens
# MicroEmulator's window (a 240x320 phone) with the MIDlet, using that server as its HTTP proxy.
# The server stops when the window is closed. Extra arguments go to the emulator's JVM
# (e.g. -Dcom.nokia.mid.cellid=20001 ... to give the phone a cell).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${NULAZ_STUB_PORT:-8765}"

mvn -q -DskipTests test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stubs-classpath.txt
CP="target/test-classes:target/classes:$(cat target/stubs-classpath.txt)"

java -cp "$CP" org.torvevio.nulaz.stub.StubServer "$PORT" &
SERVER=$!
trap 'kill "$SERVER" 2>/dev/null || true' EXIT
for _ in $(seq 50); do
	(echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
	kill -0 "$SERVER" 2>/dev/null || { echo "stub server did not start" >&2; exit 1; }
	sleep 0.2
done

java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" "$@" -cp "$CP" \
	org.microemu.app.Main --appclassloader system --resizableDevice 240 320 org.torvevio.nulaz.Nulaz
