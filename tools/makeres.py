#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: blank one-colour placeholder images,
silent sounds, and /data.pak with its nested packs in the layout ResourcePack reads.
Run from anywhere: python3 tools/makeres.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(w, h, *colours):
    """A w x h image of plain blocks side by side, one colour each (one block: one colour)."""
    bw = w // len(colours)
    row = b'\0' + b''.join(bytes(c) * (bw if i < len(colours) - 1 else w - bw * i) for i, c in enumerate(colours))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))

# name: (width, height, colour); loaded through ResourcePack.loadImage as /name.i
IMAGES = {
    'hpB': (46, 18, (200, 40, 40)), 'mpball': (164, 40, (40, 80, 220)), 'lt': (150, 180, (250, 250, 120)),
    'glare': (226, 150, (255, 160, 0)), 'pl': (87, 48, (120, 200, 255)), 'plwords': (195, 27, (255, 220, 0)),
    'm': (240, 320, (30, 40, 90)), 'font-bk': (93, 25, (90, 60, 30)), 'font': (255, 18, (230, 200, 120)),
    'cm1': (150, 20, (80, 80, 80)), 'cm2': (74, 76, (110, 110, 110)), '45': (40, 16, (60, 120, 60)),
    'loading1': (100, 10, (70, 70, 70)), 'loading2': (100, 8, (0, 200, 0)), 'star': (42, 42, (255, 255, 150)),
    'mbg': (118, 30, (60, 40, 20)), 'ad': (16, 16, (128, 128, 128)), 'r': (24, 24, (150, 120, 80)),
    'last': (120, 60, (90, 30, 30)),
    # play: actor sheets at least as large as every region the draw tables cut from them
    'hero': (160, 290, (220, 30, 30)), 'e1': (115, 155, (150, 60, 200)), 'e2': (150, 145, (20, 110, 40)),
    'e3': (130, 150, (170, 100, 40)), 'e4': (110, 230, (0, 190, 200)), 'e5': (175, 210, (220, 0, 180)),
    'e15': (155, 205, (150, 200, 30)), 'hp': (32, 16, (255, 120, 160)), 'mp': (32, 16, (60, 120, 255)),
    'full': (32, 16, (255, 200, 0)), 'pot': (40, 24, (120, 70, 20)), 'flag': (32, 24, (255, 255, 255)),
    'arrow': (128, 16, (230, 230, 230)), 'fire': (60, 45, (255, 90, 0)), 'stone': (96, 28, (100, 100, 100)),
    'rain': (14, 14, (180, 220, 255)), 'blt1': (40, 40, (255, 255, 0)), 'blt2': (40, 40, (255, 200, 0)),
    'blt3': (40, 40, (255, 150, 0)), 'blt4': (40, 40, (255, 100, 0)), 'estar': (10, 10, (255, 255, 100)),
    'efire': (12, 12, (255, 60, 0)), 'emoon': (14, 8, (200, 200, 255)),
}
# tile images: one plain colour per 16x16 tile (1 floor, 2 wall)
TILES = {'t1': ((60, 140, 60), (90, 90, 90)), 't2': ((200, 180, 120), (60, 40, 20))}
# loaded with Image.createImage under their own names
PLAIN_IMAGES = {'logo.png': (240, 120, (200, 60, 30)), 'logo1.png': (200, 100, (30, 60, 200))}

def wav():
    samples = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    return b'RIFF' + struct.pack('<I', len(body)) + body

def midi():
    track = b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

def pak(entries):
    """entries: list of (name, bytes). Sizes are 32-bit, names end with CR."""
    names = b''
    data = b''
    for name, body in entries:
        names += struct.pack('>i', len(body)) + name.encode() + b'\r'
        data += body
    return struct.pack('>iii', 12 + len(names) + len(data), len(names), len(entries)) + names + data

def text(s):
    """A text entry: a byte-order mark, which getString skips, then the text."""
    return b'\xef\xbb\xbf' + s.replace('\n', '\r').encode('utf-8')

def actor(mode, hp, attack, defence, fw, fh, speed, contact, ox, oy, hw, hh, image, touch='', death=''):
    """One 44-byte x.spr record, in the order Actor's constructor reads it."""
    name = lambda n: n.encode().ljust(8)
    return (bytes([0, mode]) + struct.pack('>HHHH', hp, hp, attack, defence) + bytes([fw, fh, 0, 0, speed, contact])
            + struct.pack('>bbbb', ox, oy, hw, hh) + name(image) + name(touch) + name(death))

ENEMY1 = actor(2, 40, 5, 5, 24, 34, 2, 1, 2, 28, 20, 8, 'e1.png', 'hit.s')
TYPES = [
    actor(1, 200, 10, 10, 24, 44, 4, 0, 4, 34, 16, 10, 'hero.png'),   # 0 the hero
    ENEMY1,                                                             # 1 walks and strikes on contact
    actor(3, 40, 5, 5, 24, 36, 2, 1, 2, 28, 20, 8, 'e2.png', 'hit.s', 'die.s'),
    actor(3, 40, 5, 5, 24, 36, 2, 0, 2, 28, 20, 8, 'e3.png'),           # 3 shoots arrows
    actor(3, 50, 5, 5, 24, 36, 2, 0, 2, 28, 20, 8, 'e4.png'),           # 4 three-way shots
    actor(3, 60, 5, 5, 28, 38, 1, 0, 4, 30, 20, 8, 'e5.png'),           # 5 eight-way shots
    actor(0, 1, 0, 0, 16, 16, 0, 1, 0, 4, 16, 14, 'hp.png', 'heal.s'),  # 6 heals
    actor(0, 1, 0, 0, 16, 16, 0, 1, 0, 4, 16, 14, 'mp.png', 'power.s'), # 7 restores power
    actor(0, 1, 0, 0, 16, 16, 0, 1, 0, 4, 16, 14, 'full.png', 'full.s'),# 8 both
    actor(0, 1, 0, 0, 16, 24, 0, 0, 0, 14, 16, 10, 'flag.png'),         # 9 a banner: no script, not hurt
    ENEMY1, ENEMY1,
    actor(0, 10, 0, 0, 20, 24, 0, 0, 0, 16, 20, 10, 'pot.png'),         # 12 the pot
    ENEMY1, ENEMY1,
    actor(3, 60, 5, 5, 24, 36, 2, 0, 2, 28, 20, 8, 'e15.png'),          # 15 single shots
]

def grid(rows):
    """The map's cells from rows of text: '.' floor, '#' wall; two layers a cell."""
    cells = b''
    for r in rows:
        for ch in r:
            cells += {'.': bytes([1, 0]), '#': bytes([2, 0xff])}[ch]
    return cells

def level(rows, triggers=(), floor=1):
    """A map: columns, rows, tile size, the cells, the trigger cells (cell, script name), the floor tile."""
    out = bytes([len(rows[0]), len(rows), 16, 16]) + grid(rows) + bytes([len(triggers)])
    for cell, name in triggers:
        out += struct.pack('>H', cell) + bytes([len(name)]) + name.encode()
    return out + bytes([floor])

MAP1 = ['#' * 24] + ['#' + '.' * 22 + '#'] * 6 + ['#' + '.' * 8 + '#' * 6 + '.' * 8 + '#'] + \
       ['#' + '.' * 22 + '#'] * 12 + ['#' + '.' * 4 + '#' * 3 + '.' * 15 + '#'] + ['#' + '.' * 22 + '#'] * 8 + ['#' * 24]

def cell(col, row, cols):
    return row * cols + col

LONG = ('\u4f60\u6765\u5230\u4e86\u4e00\u7247\u53e4\u6218\u573a\u3002\u8fd9\u91cc\u66fe\u7ecf\u5343\u519b\u4e07\u9a6c\uff0c'
        '\u5982\u4eca\u53ea\u5269\u4e0b\u98ce\u58f0\u3002\u4e1c\u8fb9\u7684\u95e8\u901a\u5f80\u53e6\u4e00\u7247\u5730\u65b9\uff0c'
        '\u8def\u4e0a\u8981\u5c0f\u5fc3\u654c\u4eba\u7684\u7bad\u548c\u706b\u3002\u5e26\u4e0a\u8db3\u591f\u7684\u836f\uff0c'
        '\u53bb\u5427\uff01'
        '\u5317\u8fb9\u7684\u5c71\u4e0a\u6709\u4e00\u5ea7\u5c0f\u5e99'
        '\uff0c\u7d2f\u4e86\u53ef\u4ee5\u53bb\u90a3\u91cc\u6b47\u4e00'
        '\u6b47\u3002\u654c\u4eba\u4f1a\u4ece\u56db\u9762\u516b\u65b9'
        '\u8d76\u6765\uff0c\u522b\u8ba9\u4ed6\u4eec\u628a\u4f60\u56f4'
        '\u4f4f\u3002\u6253\u7834\u7f50\u5b50\u5e38\u5e38\u80fd\u627e'
        '\u5230\u597d\u4e1c\u897f\uff0c\u836f\u548c\u529b\u91cf\u90fd'
        '\u85cf\u5728\u91cc\u9762\u3002')

CO = [
    ('start.s', text('M/ma.pak\n6/1.s')),
    ('end.s', text('4\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u8bf7\u91cd\u65b0\u6765\u8fc7\uff01,2000\n2')),
    ('hit.s', text(';')),
    ('die.s', text('j20\n;')),
    ('heal.s', text('i50\nE\n;')),
    ('power.s', text('j50\nE\n;')),
    ('full.s', text('i100\nj50\nE\n;')),
]
# map 1's trigger cells, along row 5 from the hero's start: the cell under the hero's feet runs the script
MA = [
    ('1.m', level(MAP1, [(cell(6, 5, 24), 'talk.s'), (cell(9, 5, 24), 'army.s'), (cell(12, 5, 24), 'stats.s'),
                         (cell(15, 5, 24), 'ground.s'), (cell(22, 5, 24), 'door.s')])),
    ('1.s', text('3/1.m,/t1.png\n03,3\n<2,d,9,3\n<3,d,15,4\n<4,d,18,11\n<5,d,5,15\n<15,d,16,18\n<1,d,11,23\n'
                 '<12,d,3,9\n<6,d,5,9\n<7,d,7,9\n<8,d,9,9\n<9,d,18,2\n<9,d,20,2\n4\u6b22\u8fce\u6765\u5230\u6218\u573a\uff01,2000\nI\n;')),
    # the first visit shows a long, scrolling text and sets seen; later visits take the other branch
    ('talk.s', text('9seen=0\n4' + LONG + ',4000,true\n8seen,1\n;\na\n4\u53c8\u89c1\u9762\u4e86\u3002,1500\n;')),
    # turn the hero up, spawn an enemy and two pots, remove the second banner (actor 12) on the first
    # visit, hide the first banner (actor 11), or show it again; the banners are always there
    ('army.s', text('>u\n<2,l,12,3\nd12,2\n9cleared=0\n@12\n8cleared,1\na\n'
                    '9hidden=0\nC11,false\n8hidden,1\n;\na\nC11,true\n8hidden,0\n;')),
    ('stats.s', text('i50\nj50\nV\n]\nk5\nl5\n;')),
    ('ground.s', text('m\nn\no\n;')),
    ('door.s', text('M/mb.pak\n6/2.s')),
]
MAP2 = ['#' * 20] + ['#' + '.' * 18 + '#'] * 22 + ['#' * 20]
MB = [
    ('2.m', level(MAP2, [(cell(5, 5, 20), 'back.s'), (cell(10, 5, 20), 'rest.s')])),
    ('2.s', text('H\n3/2.m,/t2.png\n03,3\n<3,d,12,12\nI\n;')),
    ('back.s', text('g')),
    # the hero is put beside the rest cell (two cells up), so a continued game does not run it again at once
    ('rest.s', text('010,1\n2')),
]
OE = [
    ('x.spr', b'\0' + bytes([len(TYPES)]) + b''.join(TYPES)),
    ('var.s', text('7seen,0\n7hidden,0\n7cleared,0')),
]

def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    for name, (w, h, c) in IMAGES.items():
        write(name + '.i', png(w, h, c))
    for name, colours in TILES.items():
        write(name + '.i', png(16 * len(colours), 16, *colours))
    for name, (w, h, c) in PLAIN_IMAGES.items():
        write(name, png(w, h, c))
    write('bg.mid', midi())
    for name in ('chop', 'raise', 'sweep', 'leapchop'):
        write(name + '.wav', wav())
    write('data.pak', pak([('co.pak', pak(CO)), ('ma.pak', pak(MA)), ('oe.pak', pak(OE)), ('mb.pak', pak(MB))]))

if __name__ == '__main__':
    main()
