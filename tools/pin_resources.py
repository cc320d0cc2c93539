#!/usr/bin/env python3
"""Writes res/values/public.xml and ids.xml: pins every resource res/ defines, and every id the
layouts and menus use, to its value in R.java. Run from the project root after adding resources."""
import os, re, glob

RES = os.environ.get('RES', 'src/main/res')
rjava = open('src/main/java/com/garvovik/vichatter/R.java').read()
known = {}
for t, body in re.findall(r'class (\w+) \{(.*?)\n\t\}', rjava, re.S):
    if t != 'styleable':
        known[t] = dict(re.findall(r'int (\w+) = (0x[0-9a-fA-F]+);', body))

OWN = ('public.xml', 'ids.xml')
VALUE_TAGS = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}
defined, ids = set(), set()
for path in sorted(glob.glob(RES + '/*/*')):
    folder, fname = path.split('/')[-2:]
    rtype = folder.split('-')[0]
    text = open(path, errors='ignore').read() if path.endswith('.xml') else ''
    if rtype == 'values':
        if fname in OWN:
            continue
        for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?\bname="[^"]+"[^>]*)>', text):
            name = re.search(r'\bname="([^"]+)"', attrs).group(1)
            typ = re.search(r'\btype="(\w+)"', attrs)
            t = typ.group(1) if tag == 'item' and typ else VALUE_TAGS.get(tag, tag)
            if t and t not in ('item', 'enum', 'flag'):
                defined.add((t, name))
    else:
        defined.add((rtype, fname.split('.')[0]))
    ids.update(re.findall(r'@\+?id/(\w+)', text))

problems = []
for name in sorted(ids):
    if name in known.get('id', {}):
        defined.add(('id', name))
    else:
        problems.append('id/%s used in res/ but not in R.java' % name)

pins = []
for t, name in sorted(defined):
    v = known.get(t, {}).get(name.replace('.', '_'))
    if v:
        pins.append((int(v, 16), t, name))
    else:
        problems.append('%s/%s defined in res/ but not in R.java (not pinned)' % (t, name))

with open(RES + '/values/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for v, t, name in sorted(pins):
        if t == 'id':
            f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
with open(RES + '/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for v, t, name in sorted(pins):
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, name, v))
    f.write('</resources>\n')
print('pinned %d resources (%d ids)' % (len(pins), sum(1 for p in pins if p[1] == 'id')))
for p in problems:
    print('WARNING:', p)
