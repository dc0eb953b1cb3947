#!/usr/bin/env bash
# Puts the library AARs on the class path and makes R with Debian's aapt (no Android SDK here).
# Run by Maven (exec-maven-plugin) in generate-sources, after the AARs were copied to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/aar/jetified" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/aar/jetified" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# material-dialogs and its progress bar are built on the old support library: rewrite them to AndroidX
old=()
for f in "$T"/aar/main/core-0.9.6.0.aar "$T"/aar/main/library-1.4.2.aar; do
  old+=("$f" "$T/aar/jetified/$(basename "$f")")
done
java -cp "$T/jetifier/*" buildtools/Jetify.java "${old[@]}"

res=()
packages=()
unpack() { # aar, where its classes go
  local aar=$1 classes=$2 dir="$T/aar/x/$(basename "$1" .aar)"
  [ -e "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes"; done
  if [ "$classes" = "$T/classes" ]; then
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  return 0
}
for aar in "$T"/aar/main/*.aar; do
  case "$(basename "$aar")" in core-0.9.6.0.aar|library-1.4.2.aar) aar="$T/aar/jetified/$(basename "$aar")";; esac
  unpack "$aar" "$T/classes"
done
for aar in "$T"/aar/test/*.aar; do
  [ -e "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

# Robolectric finds the app's manifest and resources through this file
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=bn.gov.egnc.jpke_smartconsumer
PROPS
