#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources (see pom.xml); args: target dir, app package.
# Unpacks the AARs that maven-dependency-plugin copied to $T/aar-files/{main,test}: their
# classes go to target/classes (test AARs: target/test-classes); their res/ is compiled by
# aapt v1 with src/main/res into R.java (app + every AAR package) and a resource APK;
# then writes Robolectric's test_config.properties.
set -euo pipefail
T=$1; PKG=$2
AAPT=${AAPT:-aapt}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || {
  echo "need Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# drop the classes the previous run unpacked, so a changed AAR version leaves none behind
if [ -f "$T/aar-classes.txt" ]; then (cd "$T" && xargs -r -d '\n' rm -f < aar-classes.txt); fi
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
: > "$T/aar-classes.txt"
res=(); pkgs=()
for scope in main test; do
  out=classes; [ "$scope" = test ] && out=test-classes
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$T/$out"
      unzip -Z1 "$j" | grep -v '/$' | sed "s#^#$out/#" >> "$T/aar-classes.txt"
    done
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      rm -rf "$d"/res/*-v[3-9][0-9]     # API 30+ folders: the framework-res here is API 29
      # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, a format on an android: attr,
      # a fraction in <dimen>, @id/x used before x is defined
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res[@]}" -A "$T/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app-resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.ap_
android_custom_package=$PKG
PROPS
