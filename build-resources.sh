# Run by Maven (pom.xml) after the AARs are copied to target/aars: unpacks each AAR's classes into
# target/classes, then links the app's and the AARs' resources with Debian's aapt into R sources
# (target/generated-sources/r) and the resource APK that Robolectric loads (target/app.apk).
set -e
cd target
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes
res=""
packages=""
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk \
    --extra-packages "${packages#:}"
