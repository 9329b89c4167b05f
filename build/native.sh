#!/usr/bin/env bash
# Builds the plain stand-in for UrlTest's native core (stubs/ppcore) into target/native/libUrlTest.so.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I "$JAVA_HOME/include" -I "$JAVA_HOME/include/linux" \
    -o target/native/libUrlTest.so stubs/ppcore/UrlTest.c
