#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AAR dependencies onto the class path,
# makes every R class with Debian's aapt and writes the file through which Robolectric finds the
# compiled resources.  Usage: android-prepare.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-unpacked $t/assets
res_args=() packages=()
for aar in $t/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 (API 29) knows no resource of later APIs: their qualified folders go
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v3[0-9]' -exec rm -rf {} +
      # it reads neither <id name=".."/> in values files nor the API 31 attribute lStar: a styleable's
      # android:lStar becomes the app attribute android_lStar, so that the field named
      # ColorStateListItem_android_lStar, which androidx.core's code reads, stays
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar"/>#g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E 's/android:lStar="[^"]*"//g' {} +
      # nor a layout's reference to an id that the layout defines further down
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      # nor <macro> (an aapt2 resource): each @macro/x reference gets the macro's value
      python3 - "$dir/res" <<'PY'
import pathlib, re, sys
files = list(pathlib.Path(sys.argv[1]).rglob('*.xml'))
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for f in files:
    values.update(macro.findall(f.read_text()))
styleable = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
def dedupe(m):  # nor an attribute named twice in one styleable
    seen, lines = set(), []
    for line in m.group(2).split('\n'):
        name = re.search(r'<attr name="(android:[^"]+)"\s*/>', line)
        if name and name.group(1) in seen:
            continue
        seen.add(name and name.group(1))
        lines.append(line)
    return m.group(1) + '\n'.join(lines) + m.group(3)
android_attr = re.compile(r'<attr format="[^"]*" name="(android:[^"]+)"')
percent = re.compile(r'<dimen name="([^"]+)">([\d.]+)%</dimen>')  # nor a fraction as a dimen
for f in files:
    text = f.read_text()
    new = styleable.sub(dedupe, android_attr.sub(r'<attr name="\1"', text))
    new = percent.sub(lambda m: '<item name="%s" type="dimen" format="float">%g</item>'
                      % (m.group(1), float(m.group(2)) / 100), new)
    if new != text:
        f.write_text(new)
if values:
    for f in files:
        text = f.read_text()
        new = re.sub(r'@macro/([\w.]+)', lambda m: values[m.group(1)], macro.sub('', text))
        if new != text:
            f.write_text(new)
PY
    fi
  fi
  out=$t/classes
  [ -f "$t/aar/$name.aar" ] || out=$t/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  # the libraries' assets (pdfbox's fonts and glyph lists) go into the app's, as Android's build merges them
  [ -f "$t/aar/$name.aar" ] && [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets/
  if [ -f "$t/aar/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the first commit holds androidx.cardview.R itself
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
mkdir -p $t/aapt-extra/values
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $t/aapt-extra/values/attrs.xml
res_args+=(-S $t/aapt-extra)
packages+=(com.solmetro.valnoro.sdk com.solmetro.launcher)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $t/assets -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra" >/dev/null
assets=$t/assets
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$assets
android_custom_package=com.solmetro.valnoro
PROPS
