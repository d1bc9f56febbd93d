#!/bin/bash
# Maven puts no AAR on a class path: this unpacks each AAR that Maven fetched, puts its classes
# into the class output (test-only AARs into the test output), and makes R (the app package,
# org.telegram.messenger and each AAR's package) and the resource package (.ap_) that
# Robolectric loads, with Debian's aapt, from src/main/res and every AAR's res/.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
unpack() { # aar-dir classes-dir
  mkdir -p "$2/.aars"
  for a in $T/$1/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar) d=$T/aars/$(basename "$a" .aar)
    [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$a" -d "$d"; }
    if [ ! -e "$2/.aars/$n" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
      done
      touch "$2/.aars/$n"
    fi
  done
}
unpack aar-files $T/classes
unpack test-aar-files $T/test-classes
out=$T/generated-sources/r
rm -rf "$out" && mkdir -p "$out"
args=() pkgs=org.telegram.messenger
for a in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
  -F $T/resources.ap_ --extra-packages "$pkgs"
