#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links every resource with Debian's aapt (1) into the
# R classes and target/resources.ap_, then writes Robolectric's test_config.properties.
# Usage: bash scripts/build-res.sh <build directory>
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$(mkdir -p "${1:-$ROOT/target}" && cd "${1:-$ROOT/target}" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -rf "$T/aar-x" "$T/libres"
mkdir -p "$T/aar-x" "$T/libres"
pkgs="com.sylevel.billing:com.sylevel.feedbacklib:com.sylevel.ads:quanovex.biz.vmsoftandrolibrary"
resargs=()
unpack() { # aar, class output directory
  local d="$T/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}
for aar in "$T"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done
for aar in "$T"/aar/*.aar; do
  unpack "$aar" "$T/classes"
  n=$(basename "$aar" .aar); d="$T/aar-x/$n"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    python3 "$ROOT/scripts/rewrite-res.py" "$d/res" "$T/libres/$n"
    resargs+=(-S "$T/libres/$n")
  fi
done
aapt package -f -m -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${resargs[@]}" \
  --auto-add-overlay -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=quanovex.biz.pushupcounter
PROPS
