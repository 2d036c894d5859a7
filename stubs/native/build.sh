#!/bin/bash
# Builds the stand-in for the SDK's native library ms2 (ms2.c beside this file) for this machine into
# target/native/libms2.so, which the tests and the host runner find through java.library.path.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/native}"
mkdir -p "$out"
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
if [ ! "$out/libms2.so" -nt "$here/ms2.c" ]; then
  gcc -O2 -shared -fPIC -std=c99 -Wall -Wno-unused-parameter -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libms2.so" "$here/ms2.c"
fi
