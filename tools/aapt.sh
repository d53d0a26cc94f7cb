#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks each AAR that Maven copied to target/aar-files,
# puts its classes beside the app's classes (the test-only AARs' beside the test classes), and runs Debian's aapt over the app's and the AARs' resources
# to make R (with the libraries' R classes) and the resource APK that Robolectric loads.
set -euo pipefail
target=$1; framework=$2
aars=$target/aars; classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$gen"
res=(); pkgs=()
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    python3 -m zipfile -e "$f" "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && python3 -m zipfile -e "$j" "$classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# AARs only the tests use (Robolectric's androidx.test monitor): their classes go beside the test classes.
for f in "$target"/test-aar-files/*.aar; do
  [ -e "$target/aar-files/$(basename "$f")" ] && continue
  d=$aars/test/$(basename "$f" .aar)
  [ -d "$d" ] || python3 -m zipfile -e "$f" "$d"
  python3 -m zipfile -e "$d/classes.jar" "$target/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# The project keeps its own com.yf.qinkeshi.Manifest (the JPush permission name); drop aapt's copy of it.
rm -f "$gen/com/yf/qinkeshi/Manifest.java"
