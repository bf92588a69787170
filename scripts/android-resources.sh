#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AARs, puts their classes on the class path, builds the
# resource table and the libraries' R classes with Debian's aapt, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r $out/res
res_args=() packages=()
for file in $out/aar/*.aar; do
  name=$(basename "$file" .aar) aar=$out/aar/$name/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  dest=$out/classes
  case "$name" in monitor-*|espresso-idling-resource-*) dest=$out/test-classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || [ $? = 11 ]
    # Several AARs name their Kotlin module file alike (library_release): keep each under its AAR's name.
    mkdir -p "$dest/META-INF"
    for module in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      unzip -p "$jar" "$module" > "$dest/META-INF/$name-$(basename "$module")"
    done
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && [ "$dest" = $out/classes ]; then
    rm -rf "$out/res/$name" && cp -r "$aar"res "$out/res/$name"
    # aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$out/res/$name" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$out/res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $out/generated-sources/r -F $out/resources.ap_
# The app's own R is the committed src/main/java/cc/pribetia/spritz/R.java.
rm -f $out/generated-sources/r/cc/pribetia/spritz/R.java
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=cc.pribetia.spritz
PROPS
