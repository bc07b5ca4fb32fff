#!/usr/bin/env bash
# Builds and tests the app: installs Debian's aapt and framework-res when they are missing, then runs
# Maven with the given goals (default: test), e.g. ./build.sh test, ./build.sh -Pall compile.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
[ $# -eq 0 ] && set -- test
exec mvn -B -ntp "$@"
