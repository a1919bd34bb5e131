"""Copies a library's res/ folder into a form that Debian's aapt (1) reads.
Usage: python3 rewrite-res.py <res folder> <output folder>"""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
for folder in os.listdir(src):
    m = re.search(r'-v(\d+)(-|$)', folder)
    if m and int(m.group(1)) >= 30:
        continue
    os.makedirs(os.path.join(dst, folder), exist_ok=True)
    for name in os.listdir(os.path.join(src, folder)):
        s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
        if not name.endswith('.xml'):
            shutil.copyfile(s, d)
            continue
        text = open(s, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)

        def dedupe(block):
            seen, out = set(), []
            for line in block.group(0).split('\n'):
                a = re.search(r'<attr name="(android:[^"]+)"\s*/>', line)
                if a and a.group(1) in seen:
                    continue
                if a:
                    seen.add(a.group(1))
                out.append(line)
            return '\n'.join(out)
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
        if folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        open(d, 'w', encoding='utf-8').write(text)
