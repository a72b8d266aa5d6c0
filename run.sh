#!/usr/bin/env bash
# Starts the platform stand-in (stubs/platform) on port 18080, the port that dalberel.jad's
# loginurl names, then the game in MicroEmulator's window with the JAD's properties.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/dalberel.jar ] || mvn -q package -DskipTests
emulator="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
java stubs/platform/PlatformServer.java 18080 &
stub=$!
trap 'kill $stub' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; do sleep 0.2; done
java -cp "$emulator:target/dalberel.jar:emulator" org.microemu.app.Main -d device/device.xml \
    --usesystemclassloader dalberel.DalbeRelMIDlet --propertiesjad dalberel.jad
