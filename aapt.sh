#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Maven can't unpack an aar, so this unpacks the ones it
# copied to target/aar (the app's libraries) and target/test-aar (Robolectric's), puts their classes
# beside the app's and the tests' classes, and runs Debian's aapt over the app's resources and the
# libraries' ones: R for the app and each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
t=$1
unpack() { # aar folder, classes folder
  for aar in "$1"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"
res=() pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
