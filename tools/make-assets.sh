#!/usr/bin/env bash
# Remakes the data assets under src/main/assets from the repo (run from the project root):
#   the database (from src/main/sql/jiyuzhaiapp.sql), the page and character placeholders, the
#   encrypted brush point and the four fonts. Needs sqlite3, ImageMagick (convert) and openssl.
# Usage: tools/make-assets.sh
set -euo pipefail
a=src/main/assets
mkdir -p "$a/databases" "$a/beitie" "$a/danzi"

# Database: schema and data from the plain SQL file.
rm -f "$a/databases/jiyuzhaiapp.db" && sqlite3 "$a/databases/jiyuzhaiapp.db" < src/main/sql/jiyuzhaiapp.sql

# Placeholders have a colour each, its hue stepped from the number (number * 137 mod 360) so that
# neighbours differ; mid-light, so that the tracing ink stays visible over the model.
# Page placeholders 1..12: a block on light paper.
for p in $(seq 1 12); do
  convert -size 300x500 xc:'#f2e6c9' -fill "hsl($((p * 137 % 360)),50%,55%)" -draw 'rectangle 50,60 250,440' -strip -quality 40 "$a/beitie/$p.jpg"
done
# Character placeholders, one per ziku row (wid 1..N): a disc on white.
n=$(sqlite3 "$a/databases/jiyuzhaiapp.db" 'SELECT count(*) FROM ziku')
rm -f "$a"/danzi/*.jpg
for w in $(seq 1 "$n"); do
  convert -size 200x200 xc:white -fill "hsl($((w * 137 % 360)),60%,60%)" -draw 'circle 100,100 100,30' -strip -quality 40 "$a/danzi/$w.jpg"
done

# Brush point: a dark disc on transparency (40x40, the square FingerDrawView samples), encrypted
# with AES/ECB/PKCS5 under FingerDrawView's key "This is test oh!" (hex below); the plain PNG is not kept.
tmp=$(mktemp -d)
convert -size 40x40 xc:none -fill '#141414' -draw 'circle 19.5,19.5 19.5,1' -strip PNG32:"$tmp/point-plain.png"
openssl enc -aes-128-ecb -K 546869732069732074657374206f6821 -nosalt -in "$tmp/point-plain.png" -out "$a/point.png"
rm -rf "$tmp"

# Fonts of TypeFaceHelper: copies of a TrueType font this machine has (Debian fonts-noto-mono).
for f in hyzs fzxz jwdz fjz; do
  cp /usr/share/fonts/truetype/noto/NotoMono-Regular.ttf "$a/$f.ttf"
done
