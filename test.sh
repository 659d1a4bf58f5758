#!/usr/bin/env bash
# Installs what a clean machine lacks (Debian's aapt and framework-res), builds, and runs the tests.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  sudo=$(command -v sudo || true)
  $sudo apt-get update -q && $sudo apt-get install -y -q aapt android-framework-res
fi
mvn -B test "$@"
