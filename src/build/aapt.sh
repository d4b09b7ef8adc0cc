#!/usr/bin/env bash
# Unpacks every AAR the build depends on, puts its classes where javac, kotlinc and the tests see
# them, and runs Debian's aapt over the app's resources and theirs: R for each package, and the
# resource table Robolectric loads.
# Usage: aapt.sh <aar dir> <classes dir> <R source dir> <resource table>
set -euo pipefail
aars=$1 classes=$(readlink -f "$2") gen=$3 table=$4
res=() packages=com.xy.vpnsdk:com.lt.widget:net.ip12345.whalevpn
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know the <id> tag of newer AARs.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk -F "$table"
