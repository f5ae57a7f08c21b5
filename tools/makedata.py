#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources/r: strings for two languages, one-colour
placeholder images, the fonts, tile table, animation groups, six levels (level file, graph and
script each) and silent sounds. Resource id 0xTTLLNNNN is the file r/<hex id>, or
r/<language>/<hex id> where the id has bit 29 set (a per-language resource)."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "r")
LANGS = ["en", "de"]


def put(rid, data, lang=None):
    folder = os.path.join(OUT, lang) if lang else OUT
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "%x" % rid), "wb") as f:
        f.write(data)


def png(w, h, rgb):
    """A plain one-colour PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    row = b"\0" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))


def b8(v): return struct.pack(">b", v)
def s16(v): return struct.pack(">h", v)
def s32(v): return struct.pack(">i", v)
def utf16(s): return s32(len(s)) + b"".join(s16(ord(c)) for c in s)

# ---------------------------------------------------------------- strings
S = {
    # engine menus and questions
    0x21FF0100: ("Play", "Spielen"), 0x21FF0101: ("Settings", "Einstellungen"), 0x21FF0102: ("Help", "Hilfe"),
    0x21FF0103: ("About", "Info"), 0x21FF0104: ("Exit", "Beenden"), 0x21FF0105: ("Sound", "Ton"),
    0x21FF0109: ("Reset progress", "Fortschritt loeschen"), 0x21FF010B: ("Resume", "Weiter"),
    0x21FF010C: ("Restart", "Neu starten"), 0x21FF0117: ("Quit", "Aufgeben"),
    0x21FF0122: ("Enable sound?", "Ton einschalten?"), 0x21FF012B: ("Exit the game?", "Spiel beenden?"),
    0x21FF012E: ("Quit this level?", "Level aufgeben?"), 0x21FF0130: ("OK", "OK"), 0x21FF0134: ("Back", "Zurueck"),
    0x21FF0114: ("More games", "Mehr Spiele"),
    # level names
    0x21FF01A1: ("Training", "Training"), 0x21FF0166: ("The Garden", "Der Garten"), 0x21FF015D: ("The Farm", "Der Hof"),
    0x21FF014E: ("The Forest", "Der Wald"), 0x21FF0110: ("The Town", "Die Stadt"), 0x21FF0107: ("The Castle", "Die Burg"),
    # level stories
    0x21FF0118: ("Learn how to plan a day.", "Lerne, einen Tag zu planen."),
    0x21FF018B: ("Four chores wait in the garden.", "Im Garten warten vier Aufgaben."),
    0x21FF0123: ("The farm needs six jobs done.", "Der Hof braucht sechs Arbeiten."),
    0x21FF01AD: ("Six tasks in the forest.", "Sechs Aufgaben im Wald."),
    0x21FF0132: ("The town is busy today.", "Die Stadt ist heute voll."),
    0x21FF015C: ("Eight deeds at the castle.", "Acht Taten in der Burg."),
    0x21FF011B: ("Press any key", "Taste druecken"),
    0x21FF0191: ("Demo version", "Demoversion"),
    0x21FF018E: ("Pick the items in the best order. Each item sends a helper on a walk. "
                 "Use the map key to switch between the map and the free camera.",
                 "Waehle die Dinge in der besten Reihenfolge. Jedes Ding schickt einen Helfer los. "
                 "Mit der Kartentaste wechselst du zwischen Karte und freier Kamera."),
    0x21FF0189: ("Version #", "Version #"),
    0x21FF014A: ("on", "an"), 0x21FF01B9: ("off", "aus"),
    0x21FF014D: ("Yes", "Ja"), 0x21FF01AC: ("No", "Nein"),
    0x21FF016F: ("Perfect!", "Perfekt!"), 0x21FF01D4: ("Very good", "Sehr gut"), 0x21FF01BC: ("Try again", "Nochmal"),
    0x21FF017D: ("Skip the training?", "Training ueberspringen?"),
    0x21FF0113: ("Next level", "Naechstes Level"), 0x21FF013B: ("Retry", "Wiederholen"), 0x21FF0195: ("Main menu", "Hauptmenue"),
    0x21FF0115: ("Paused - press a key", "Pause - Taste druecken"),
    # tutorial
    0x21FF0168: ("Press the map key to open the map, then again to close it.",
                 "Druecke die Kartentaste fuer die Karte, dann nochmal zum Schliessen."),
    0x21FF0154: ("Look around with the arrows, then press the map key.",
                 "Schau dich mit den Pfeilen um, dann die Kartentaste."),
    0x21FF0199: ("This is the map. Press the map key.", "Das ist die Karte. Druecke die Kartentaste."),
    0x21FF0185: ("Well done. Press the map key for the map.", "Gut gemacht. Kartentaste fuer die Karte."),
    0x21FF01D0: ("Pick the first item with fire.", "Waehle das erste Ding mit Feuer."),
    0x21FF01B6: ("Now pick the third item.", "Jetzt waehle das dritte Ding."),
    0x21FF013A: ("Training done. Press the left soft key.", "Training fertig. Linke Softtaste."),
}
LABELS = [
    [0x21FF015F, 0x21FF012A, 0x21FF01B7],
    [0x21FF0152, 0x21FF0197, 0x21FF01CA, 0x21FF01CB],
    [0x21FF0155, 0x21FF0157, 0x21FF018F, 0x21FF0165, 0x21FF0177, 0x21FF016E],
    [0x21FF011D, 0x21FF0108, 0x21FF0121, 0x21FF01C1, 0x21FF0186, 0x21FF0161],
    [0x21FF017E, 0x21FF0129, 0x21FF01A4, 0x21FF0119, 0x21FF0162, 0x21FF0146],
    [0x21FF0172, 0x21FF0148, 0x21FF011E, 0x21FF019F, 0x21FF017C, 0x21FF019B, 0x21FF019C, 0x21FF01A0],
]
for level, ids in enumerate(LABELS):
    for i, sid in enumerate(ids):
        S[sid] = ("Item %d: send helper %d on a walk." % (i + 1, i + 1),
                  "Ding %d: schicke Helfer %d los." % (i + 1, i + 1))

for li, lang in enumerate(LANGS):
    body = s16(len(S))
    for sid in sorted(S):
        text = S[sid][li].encode("utf-8")
        body += s32(sid) + struct.pack(">H", len(text)) + text
    put(0x21FF0000, body, lang)
    put(0x22FF0133, png(100, 16, (200, 60, 60) if li == 0 else (60, 60, 200)), lang)

CHARS = sorted(set("".join(t for pair in S.values() for t in pair) + "0123456789/"
                   + "".join(c.upper() for pair in S.values() for t in pair for c in t) + "EnglishDeutsch") - {" ", "\n"})

# ---------------------------------------------------------------- images
IMAGES = {
    0x0200010E: (44, 20), 0x02000116: (160, 120), 0x02000124: (8, 8), 0x02000125: (16, 16),
    0x02000128: (24, 16), 0x02000143: (120, 80), 0x0200015B: (24, 24), 0x0200016C: (8, 8),
    0x0200017A: (12, 6), 0x02000187: (8, 8), 0x0200018D: (12, 12), 0x0200019D: (24, 16),
    0x020001A6: (6, 6), 0x020001AB: (140, 108), 0x020001BD: (24, 16),
}
for rid in (0x02000120, 0x02000135, 0x02000150, 0x02000176, 0x02000173, 0x02000183, 0x0200019A, 0x020001B4, 0x020001D2):
    IMAGES[rid] = (22, 24)
SHEETS = {"L0.png": 0x0200016D, "L1.png": 0x02000112, "L2.png": 0x0200016B, "L4.png": 0x020001C4}
for rid in SHEETS.values():
    IMAGES[rid] = (64, 32)
ICONS = {
    "item_bone.png": 0x02000111, "item_gum.png": 0x020001B1, "item_Clockwork.png": 0x02000149,
    "item_Helmet.png": 0x02000127, "item_bedsheeticon.png": 0x0200012C, "item_chairicon.png": 0x02000142,
    "item_hammericon.png": 0x0200015E, "item_scissorsicon.png": 0x02000178, "item_stick2icon.png": 0x0200018C,
    "item_tonicicon.png": 0x020001AE, "icon_seed.png": 0x02000198, "icon_birdegg.png": 0x020001B2,
    "icon_camear.png": 0x020001CD, "icon_carrot.png": 0x0200011F, "icon_hammer.png": 0x02000136,
    "icon_jug.png": 0x02000151, "icon_chip.png": 0x02000180, "icon_shield.png": 0x02000196,
    "icon_gun.png": 0x0200012D, "icon_nuclear.png": 0x020001A2, "icon_stick.png": 0x020001BB,
    "icon_fuel.png": 0x020001CF, "icon_axe.png": 0x020001B5, "icon_lighter.png": 0x0200019E,
    "icon_bartender.png": 0x02000153, "icon_detonator.png": 0x02000141, "icon_hotsauce.png": 0x0200011C,
    "icon_knife.png": 0x02000169, "icon_lasso.png": 0x0200014B, "icon_phone.png": 0x02000190,
    "icon_piano.png": 0x0200017B,
}
for rid in ICONS.values():
    IMAGES[rid] = (20, 20)
IMAGES[0x02000101] = (176, 16)           # sprite parts sheet
IMAGES[0x02000106] = (6, 9)              # hud glyph sheet
IMAGES[0x02000126] = (7, 11)             # menu glyph sheet
for rid, (w, h) in IMAGES.items():
    put(rid, png(w, h, ((rid * 97) % 200 + 40, (rid * 57) % 200 + 40, (rid * 31) % 200 + 40)))

# ---------------------------------------------------------------- fonts: line height, space, glyphs
def font(rid, line, w, h):
    body = b"\0\0" + b8(line) + b8(w) + s16(len(CHARS))
    for c in CHARS:
        body += s16(ord(c)) + s16(0) + s16(0) + b8(w) + b8(h)
    put(rid, body)
font(0x0300010A, 11, 5, 8)
font(0x030001C9, 13, 6, 10)

# ---------------------------------------------------------------- tile table: sheet, x, y, w, h, flag
TILES = [(0, 0, 12, 16), (12, 0, 8, 8), (20, 0, 40, 10), (60, 0, 100, 14), (0, 0, 10, 10), (0, 0, 176, 10)]
body = b"\0\0" + s16(len(TILES))
for x, y, w, h in TILES:
    body += s16(0x0101) + s16(x) + s16(y) + s16(w) + s16(h) + b8(0)
put(0x03000100, body)
BODY, DOT, BAR, BANNER, ARROW, STRIP = range(6)

# ---------------------------------------------------------------- animation groups
def group(gid, sequences, frames):
    """sequences: list of [(duration, frame id)]; frames: list of [(tile, x, y)]."""
    body = b"\0\0" + s16(len(sequences))
    for seq in sequences:
        body += s16(len(seq)) + b"".join(s16(d) + s16(f) for d, f in seq)
    body += s16(len(frames))
    for parts in frames:
        body += b8(len(parts)) + b"".join(s16(t) + s16(x) + s16(y) for t, x, y in parts)
    put(0x03000200 + gid, body)

dots = [[(DOT, -24 + 10 * i, -4) for i in range(k + 1)] for k in range(6)]
group(8, [[(100, 0)], [(100, 1)]], [[(STRIP, -88, 0)], [(STRIP, -88, -10)]])
group(11, [[(20, k) for k in range(6)]], dots)
group(12, [[(200, 0), (200, 1)], [(200, 1), (200, 0)], [(200, 2), (200, 1)], [(200, 1), (200, 2)],
           [(100, 0), (100, 1), (100, 2), (100, 3), (100, 4), (1, 5)], [(100, 0)], [(100, 0), (100, 1), (100, 2)]],
      dots)
group(13, [[(100, 0), (100, 1), (100, 2)], [(300, k) for k in range(6)], [(200, 0), (200, 1)],
           [(150, 0), (150, 1)], [(100, 0)], [(100, 6), (100, 7), (100, 8)], [(250, 9), (250, 10)]],
      dots + [[(BANNER, -50, -7 - 2)], [(BANNER, -50, -7)], [(BANNER, -50, -7 + 2)], [(ARROW, -5, -5)], [(ARROW, -7, -5)]])
UNIT_GROUP = 20
group(UNIT_GROUP, [[(500, 0)], [(150, 1), (150, 2)], [(300, 0), (300, 1)]],
      [[(BODY, -6, -16)], [(BODY, -6, -17)], [(BODY, -6, -15)]])

# ---------------------------------------------------------------- levels
LEVELS = [  # (level file id, graph id, script id, sheet, icons)
    (0x03000188, 0x03000171, 0x030001C0, "L0.png", ["item_bone.png", "item_gum.png", "item_Clockwork.png"]),
    (0x03000131, 0x030001B3, 0x03000184, "L1.png", ["item_Helmet.png", "item_bedsheeticon.png", "item_chairicon.png", "item_hammericon.png"]),
    (0x03000139, 0x030001CE, 0x03000193, "L2.png", ["item_scissorsicon.png", "item_stick2icon.png", "item_tonicicon.png", "icon_seed.png", "icon_birdegg.png", "icon_camear.png"]),
    (0x03000163, 0x0300010F, 0x0300014C, "L4.png", ["icon_carrot.png", "icon_hammer.png", "icon_jug.png", "icon_chip.png", "icon_shield.png", "icon_gun.png"]),
    (0x03000159, 0x0300013E, 0x03000158, "L1.png", ["icon_nuclear.png", "icon_stick.png", "icon_fuel.png", "icon_axe.png", "icon_lighter.png", "icon_bartender.png"]),
    (0x030001A5, 0x0300012F, 0x0300010D, "L2.png", ["icon_detonator.png", "icon_hotsauce.png", "icon_knife.png", "icon_lasso.png", "icon_phone.png", "icon_piano.png", "item_bone.png", "item_gum.png"]),
]
TILE, COLS, ROWS = 16, 24, 20


def frame(start, dur, image, x0, y0, x1, y1, bits=3):
    return (s16(start) + s16(dur) + s16(image) + s16(-1) + b8(0) + b8(bits)
            + s32(x0) + s32(y0) + s32(x1) + s32(y1) + b8(0))


def level_file(sheet, n):
    """Unit 1 is the camera's focus; unit k + 2 walks out and back when node k is played (layer k + 1)."""
    body = b"\0\0" + s32(len(sheet)) + sheet.encode() + b8(TILE) + s16(COLS) + s16(ROWS)
    for r in range(ROWS):
        for c in range(COLS):
            body += s16((r * 3 + c) % 8) + s16((r + c) % 4)
    units = n + 1
    home = [(COLS * TILE // 2, ROWS * TILE // 2)] + [(40 + 40 * (k % 4), 60 + 120 * (k // 4)) for k in range(n)]
    body += b8(units) + s32(1)
    for u in range(units):
        body += s32(u + 1) + s16(UNIT_GROUP) + b8(0) + s16(1) + b8(1) + s16(1) + b8(0) + s16(1) + b8(0) + s16(1) + b8(0) + b8(1)
    body += b8(n + 1)
    # layer 0: everyone at home
    body += b8(0) + s32(0) + s32(0) + s32(0) + s32(0) + b8(units)
    for u in range(units):
        x, y = home[u]
        body += s32(u + 1) + s16(1) + frame(0, 1, 0, x, y, x, y, 2)
    for k in range(n):
        x, y = home[k + 1]
        body += b8(1) + s32(k + 2) + s32(5) + s32(0) + s32(0) + b8(1)
        body += s32(k + 2) + s16(2) + frame(0, 15, 1, x, y, x + 64, y + 32) + frame(15, 15, 2, x + 64, y + 32, x, y)
    return body


def graph_file(icons, order):
    """Playing node order[s] as step s scores 5; any other step scores less."""
    n = len(icons)
    body = b"\0\0" + s16(66) + s16(85) + s16(78) + s16(n)
    for node, icon in enumerate(icons):
        best = order.index(node)
        body += s32(0) + utf16(icon) + s32(0) + s16(1) + b8(0)
        body += b"".join(b8(max(1, 5 - abs(best - step))) for step in range(n))
    return body


def script_file(n):
    """One variable, no condition or action blocks, and one branch layer whose blocks for node k
    play level layer k + 1 (a single op) and set the variable to k + 1 (a pool with no
    predicates, since a single block's kind is its op's kind)."""
    body = b"\0\0" + s16(1) + b8(1) + utf16("played") + b8(0)
    body += b8(0) + b8(0) + b8(1) + b8(n)
    for k in range(n):
        body += b8(2) + b8(0) + b8(0) + s16(k + 1)
        body += b8(1) + b8(0) + b8(1) + b8(1) + b8(1) + b8(1) + utf16("played") + b8(k + 1)
    return body


for index, (lid, gid, sid, sheet, icons) in enumerate(LEVELS):
    n = len(icons)
    put(lid, level_file(sheet, n))
    put(gid, graph_file(icons, [0, 2, 1] if index == 0 else list(range(n))))
    put(sid, script_file(n))

# ---------------------------------------------------------------- sounds: silent MIDI files
silent = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 4) + b"\x00\xff\x2f\x00"
for rid in (0x0B00011A, 0x0B00016A, 0x0B000194, 0x0B0001C5, 0x0B000192):
    put(rid, silent)
