#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar, puts their classes into
# target/classes, and links the app's resources with theirs through Debian's aapt: the linked
# resources go to target/resources.ap_ (Robolectric reads it), the libraries' R classes to
# target/gen. The app's own R.java and androidx/cardview/R.java are kept as written.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/gen
libres=()
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../$(basename "$aar")")
        if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "../../$dir/classes.jar"); fi
    fi
    if [ -d "$dir/res" ]; then libres+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J target/gen \
    --custom-package androidx.appcompat \
    --extra-packages androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material
