#!/usr/bin/env bash
# Starts the HiCmd plug-in in the host platform stand-in's workbench.
# Usage: ./start.sh [--chip NAME] [--tool-param TEXT] [--port N] [--test]
#   --chip        the current chip at start (default Hi3716; Hi3251V100 is an M5 chip)
#   --tool-param  the HiCmd tool's parameter text, e.g. type=Hi3251V100
#   --port        the board stand-in's TCP port on localhost (default 2323)
#   --test        run the tests (com.selnelor.hicmd.tests) instead of the workbench for a user
# It starts the board stand-in unless one is listening, links a pseudo-terminal to it with socat
# for serial connections, writes the Equinox config.ini and runs the platform, under Xvfb when
# no DISPLAY is set. Run `mvn -B verify` (or package) first.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
CHIP=Hi3716 TOOL_PARAM= PORT=2323 TEST=
while [ $# -gt 0 ]; do
	case "$1" in
		--chip) CHIP=$2; shift 2 ;;
		--tool-param) TOOL_PARAM=$2; shift 2 ;;
		--port) PORT=$2; shift 2 ;;
		--test) TEST=1; shift ;;
		*) echo "unknown option $1" >&2; exit 2 ;;
	esac
done
RUN=$ROOT/target/run${TEST:+-test}
PLUGINS=$ROOT/bundle/target/plugins
mkdir -p "$RUN/configuration"
cd "$ROOT"

PIDS=()
trap 'kill ${PIDS[*]} 2>/dev/null || true' EXIT
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
	java -jar stubs/board/target/board-1.0.0.jar --port "$PORT" --replies stubs/board/replies.txt > "$RUN/board.log" 2>&1 &
	PIDS+=($!)
	for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.1; done
	echo "board stand-in started on port $PORT, log: $RUN/board.log"
fi
TTY=$RUN/ttyBoard
if command -v socat > /dev/null; then
	socat pty,link="$TTY",raw,echo=0 tcp:127.0.0.1:$PORT &
	PIDS+=($!)
	echo "serial port of the board: $TTY"
fi

BUNDLES=("$ROOT"/bundle/target/com.selnelor.hicmd-1.0.0.jar "$PLUGINS"/*.jar)
APPLICATION=com.soyatec.huawei.platform.application
if [ -n "$TEST" ]; then
	BUNDLES+=("$ROOT"/com.selnelor.hicmd.tests/target/*.jar "$ROOT"/com.selnelor.hicmd.tests/target/plugins/*.jar)
	APPLICATION=com.selnelor.hicmd.tests.application
fi
LIST=
for jar in "${BUNDLES[@]}"; do
	case "$(basename "$jar")" in
		org.eclipse.osgi-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) jar="$jar@2:start" ;;
		org.eclipse.core.runtime-*) jar="$jar@start" ;;
	esac
	LIST+="${LIST:+,}reference:file:$jar"
done
cat > "$RUN/configuration/config.ini" <<INI
osgi.bundles=$LIST
osgi.bundles.defaultStartLevel=4
eclipse.product=com.soyatec.huawei.platform.product
eclipse.application=$APPLICATION
osgi.configuration.cascaded=false
eclipse.ignoreApp=false
osgi.noShutdown=false
INI

XVFB=()
if [ -z "${DISPLAY:-}" ]; then XVFB=(xvfb-run -a -s "-screen 0 1280x1024x24"); fi
rm -rf "$RUN/workspace"
"${XVFB[@]}" java -Dhicmd.chip="$CHIP" -Dhicmd.toolParam="$TOOL_PARAM" -Dhicmd.boardPort="$PORT" \
	-Dhicmd.serialPort="$TTY" -jar "$PLUGINS"/org.eclipse.osgi-*.jar \
	-configuration "$RUN/configuration" -data "$RUN/workspace" -clean -clearPersistedState -consoleLog
