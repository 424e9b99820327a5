#!/usr/bin/env python3
"""Writes every data file the game reads into src/main/resources.

Run from the project root:  python3 tools/mkres.py
Standard library only. All integers are big-endian. File names: '/' + kind letter + id,
kind b blob, t strings, i image, s sound, f font, x int table.
"""
import os
import re
import struct
import zlib

OUT = os.path.join('src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def ints(name, vals):
    """int-array file: int32 payload byte count, then the ints."""
    put(name, struct.pack('>i', 4 * len(vals)) + b''.join(struct.pack('>i', v) for v in vals))


# ---------------------------------------------------------------------------------------------
# Record table x20 (Table.java): record at offset o = n, n ascending keys, n cumulative value
# counts, then the values. Offset 0 means "none", so the table starts with a 0.
# ---------------------------------------------------------------------------------------------
X20 = [0]
RECORDS = []  # (offset, fields) for the self-check below


def rec(fields):
    keys = sorted(fields)
    o = len(X20)
    X20.append(len(keys))
    X20.extend(keys)
    end = 0
    for k in keys:
        end += len(fields[k])
        X20.append(end)
    for k in keys:
        X20.extend(fields[k])
    RECORDS.append((o, fields))
    return o


def lst(children, kind=None):
    """List: field 0 = children; field 1 = list type (trigger type / command group) if given."""
    f = {0: list(children)}
    if kind is not None:
        f[1] = [kind]
    return rec(f)


def spawn(d, n=1):
    """Type 8: spawn n packets of definition d."""
    return rec({1: [8], 2: [d], 8: [n]})


def obj(t, col, row):
    """Board object: 20 core, 21 fixed block, 26 pre-placed block (f7 = block kind 0)."""
    f = {1: [t], 6: [col, row]}
    if t in (21, 26):
        f[7] = [0]
    return rec(f)


def goal(t, phase, ptype=None, count=None, value=None, mode=1):
    """Goal type t in phase 1/2; f4 packet type, f8 count, f9 seconds/energy, f5 mode."""
    f = {1: [t], 3: [phase], 5: [mode]}
    if ptype is not None:
        f[4] = [ptype]
    if count is not None:
        f[8] = [count]
    if value is not None:
        f[9] = [value]
    return rec(f)


def cmd(c):
    """Packet command record: f1 = command."""
    return rec({1: [c]})


def table_get(data, index, key):
    """Python copy of Table.findIndex / getStart / getLength; returns the values of key."""
    n = data[index]
    lo, hi = index + 1, index + 1 + n
    found = -1
    while True:
        mid = (lo + hi) >> 1
        if data[mid] == key:
            found = mid - (index + 1)
            break
        if lo == mid:
            break
        if key < data[mid]:
            hi = mid
        else:
            lo = mid
    if found < 0:
        return None
    ends = index + 1 + n
    prev = 0 if found == 0 else data[ends + found - 1]
    start = index + 1 + 2 * n + prev
    return data[start:start + data[ends + found] - prev]


# ---------------------------------------------------------------------------------------------
# Strings /t1: 268 DataOutputStream.writeUTF records, ids 0-267. Plain ASCII, no '{' anywhere.
# Ids not listed get "Text <id>".
# ---------------------------------------------------------------------------------------------
STRINGS = {
    1: 'Out of memory. The game has to close.',      # out-of-memory screen
    3: 'Exit',                                       # its button
    8: 'http://localhost/',                          # popup 1 link
    9: 'Loading',
    10: 'Chapter',                                   # chapter banner
    11: 'Tutorial',                                  # banner, tutorial chapter
    12: 'Chapter complete',                          # banner, chapter done
    13: 'Play',
    14: 'Play tutorial',
    18: 'Retry',
    20: 'Next level',                                # level-intro header
    21: 'Chapter',                                   # chapter-header prefix
    23: 'OK',                                        # OK / Next
    24: 'Website',                                   # reward card 1 tag
    25: 'Status',                                    # reward card 2 tag
    27: 'Paused',                                    # chapter banner seen from pause
    28: 'Resume',
    29: 'Restart',
    30: 'Paused',                                    # pause header
    31: 'Tutorial paused',
    32: 'Chapter complete',                          # chapter-complete header
    33: 'Pick a card',                               # card subtitle
    34: 'http://localhost/',                         # card 1 link
    35: 'http://localhost/',                         # card 2 link
    38: 'Remove all attackers',                      # goal 19
    39: 'Level failed',
    40: 'Skip',
    41: '/',                                         # HTTP path prefix
    42: 'localhost',                                 # HTTP host (port 1337 in code)
    43: 'Connecting',
    44: 'Then fire the core and meet the phase 2 goals',   # extra objective lines
    45: 'Then fire the core',
    46: 'Follow the hints',                          # tutorial objective
    47: 'Then fill the marked cells again',          # goal-18 phase-2 line
    53: 'Start',
    55: 'Level',                                     # level-complete pieces
    56: 'Tutorial',
    57: 'complete.',
    58: 'Well done!',
    59: 'done.',
    61: 'Sound: off', 62: 'Sound: low', 63: 'Sound: mid', 64: 'Sound: high',
    71: 'Quit the level?',
    72: 'Quit the tutorial?',
    73: 'Restart the level?',
    74: 'Open the website?',
    75: 'Open the status page?',
    77: 'Chapter complete. The next chapters are open.',
    78: 'May the game use the phone IMEI as your player code?',
    79: 'Keep %0U energy',                           # goal 31
    80: 'Bonus goal %0U',                            # goal 36
    81: 'Hold out until %0U seconds',                # goal 30
    82: 'Capture',                                   # objective prefix, phase 1
    83: 'Phase 2: capture',                          # objective prefix, phase 2
    84: 'Fill the marked cells, part ',              # goal-18 prefix
    132: 'packet', 133: 'red packet', 134: 'green packet', 135: 'blue packet',  # types 0-3
    139: 'FIRE', 141: 'the arrow keys', 143: 'the right soft key',  # control names, keys
    140: 'a tap', 142: 'a drag', 144: 'the pause button',         # control names, touch
    151: 'Level start',
    152: 'Goals met. Fire the core!',
    153: 'Goals lost',
    154: 'Goals lost',
    155: 'Level won',
    156: 'Level lost. Try again.',                   # also the tutorial loss hint (162-6)
    157: 'Phase 2: capture more packets',
    158: 'Phase 2: hold out',
    159: 'Phase 2: fill the marked cells',
    160: 'Back to phase 1',
    161: 'Back to phase 1',
    # tutorial hints 162 + slot (TaskScheduler); %0U %1U %2U = control names 139-144
    162: 'Move with %1U and drop a block with %0U.',           # 0 level 0 start
    163: 'Each block costs energy. Your energy is here.',      # 1 home
    164: 'Removing your own block gives its energy back.',     # 2 attack
    165: 'Build a wall here...',                               # 3 scout
    166: '...and here, then close the gap on top.',            # 4 rally
    167: 'This area is closed. Packets in it are captured.',   # 5 build
    168: 'Tutorial level done.',                               # 6 farm (level 0 won)
    169: 'Goals met. Fire the core with %0U.',                 # 7 defend
    170: 'Goals lost. Capture packets again.',                 # 8 raid
    171: 'This is the core.',                                  # 9 siege
    172: 'Phase 2 has started.',                               # 10 trade
    173: 'Build traps here and here.',                         # 11 reinforce
    174: 'This packet is armed.',                              # 12 spy
    175: 'A green packet was captured.',                       # 13 harvest
    176: 'Tutorial level done.',                               # 14 upgrade (level 1 won)
    177: 'Read the goals of this level.',                      # 15 repair
    178: 'The goals are shown here.',                          # 16 collect
    179: 'Meet the goals, then fire the core with %0U.',       # 17 supply
    180: 'Goals met. Fire the core with %0U.',                 # 18 gather
    181: 'Goals lost. Meet them again.',                       # 19 march
    182: 'Phase 2 has started.',                               # 20 flank
    183: 'Keep the core safe.',                                # 21 vault
    184: 'The phase 2 goals are shown here.',                  # 22 watch
    185: 'Tutorial level done.',                               # 23 guard (level 2 won)
    186: 'Back to phase 1.',                                   # 24 camp
    187: 'Falling blocks crush packets.',                      # 25 depot
    188: 'Fire the core with %0U when the goals are met.',     # 26 alpha
    189: 'Drop a block on a packet to crush it.',              # 27 beta
    190: 'A packet was crushed here.',                         # 28 gamma
    191: 'Your energy is here.',                               # 29 delta
    192: 'Tutorial level done.',                               # 30 echo (level 3 won)
    193: 'Some packets act on their own.',                     # 31 foxtrot
    194: 'Capture a red packet.',                              # 32 golf
    195: 'Captured. Fire this area with %0U.',                 # 33 hotel
    196: 'These areas were hit.',                              # 34 india
    197: 'This packet has a timer.',                           # 35 juliet
    198: 'Watch the areas.',                                   # 36 kilo
    199: 'Fire areas with %0U.',                               # 37 lima
    200: 'Now meet the goals and fire the core.',              # 38 mike
    201: 'Attackers are coming.',                              # 39 november
    202: 'This attacker is coming in.',                        # 40 oscar
    203: 'Tutorial level done.',                               # 41 papa (level 4+ won)
    204: 'Capture a blue packet.',                             # 42 quebec
    205: 'A blue packet was captured. Fire it with %0U.',      # 43 romeo
    206: 'This area was hit.',                                 # 44 sierra
    207: 'This packet has a timer.',                           # 45 tango
    208: 'Fire this area with %0U.',                           # 46 uniform
    209: 'An attacker is coming.',                             # 47 victor
    210: 'This packet waits at the side.',                     # 48 whiskey
    211: 'Trap it when it comes in.',                          # 49 xray
    212: 'This area was hit.',                                 # 50 yankee
    213: 'Areas can be fired with %0U.',                       # 51 zulu
    214: 'Use %1U to move.',                                   # 52 amber
    215: 'An attacker is coming.',                             # 53 bronze
    216: 'More attackers are coming.',                         # 54 copper
    217: 'Last tutorial level.',                               # 55 diamond
    218: 'Start building here with %0U.',                      # 56 emerald
    # texts of LevelSelect (state 3) and MenuScreens (4, 13, 14, 17), ids as those files read them
    219: 'Select a chapter',                             # chapter select title
    220: 'Menu',                                         # state 4 title
    221: 'Link',                                         # menu: popup 1
    222: 'Quit',                                         # menu: popup 5
    223: 'Page 1',                                       # menu entry / state 13 title
    224: 'Page 2',                                       # menu entry / state 14 title
    225: 'Settings',                                     # menu entry / state 17 title
    226: 'Reset progress',                               # settings: popup 3
    227: 'Unlock all',                                   # settings: popup 4
    228: 'Get code',                                     # settings: popup 7
    229: 'How to play. Packets walk onto the board from its sides, one after another. Move the '
         'cursor with the arrow keys and press fire to drop a block there, or tap the board. '
         'Blocks cost energy, shown at the top left; removing one of your blocks gives it back. Drop blocks to close '
         'an area around a packet: a closed area captures the packets inside it, and captured '
         'packets count for the goals shown at the top right. Press fire on a captured area, or '
         'tap it, to fire it. Pressing fire on one of your own blocks removes it again. When the '
         'goals of phase 1 are met, fire the core to start phase 2: attackers then come in and try '
         'to reach the core. Keep them away from it until the goals of phase 2 are met too, and '
         'the level is won. If a packet blows up the core, the level is lost and can be tried '
         'again. The right soft key or the pause button opens the pause menu, where the level can '
         'be restarted, the sound changed or the level left. Win all four levels of a chapter to '
         'finish it and to open the chapters after it. The chapter select shows the twelve '
         'chapters with the levels won in each; closed chapters can not be chosen yet. Its right '
         'soft key opens the menu: Link opens the game\'s web page, Quit ends the game, Page 1 '
         'and Page 2 show these pages, and Settings can reset the progress, open all chapters or '
         'get a player code from the code server.',   # page 13 (longer than its view: scrolls)
    230: 'About: placeholder data made by tools/mkres.py.',                          # page 14
    231: 'Open the link in the browser?',                # popup 1 question
    232: 'Reset all progress?',                          # popup 3 question
    233: 'Unlock all chapters?',                         # popup 4 question
    234: 'Quit the game?',                               # popup 5 question
    235: 'Request a code from the server?',              # popup 7 question
    236: 'Back',
    237: 'Code:',                                        # settings: label before codeItem
    238: 'Locked',                                       # chapter select: locked chapter
    239: 'Won',                                          # chapter select: "Won n/4"
    253: 'More games',                                   # x19[5] card-1 text (all chapters)
}
CHAPTER_TITLES = ['First steps', 'Learning more', 'Open field', 'Deep pits', 'Long tunnel',
                  'Twin traps', 'Green wave', 'Red rush', 'Blue storm', 'Hard rock',
                  'Last stand', 'Final core']
TITLE_IDS = list(range(241, 253))                       # chapter titles 241-252
DESC_IDS = [65, 66, 67, 68, 69, 70, 145, 146, 147, 148, 149, 150]   # chapter descriptions
for c in range(12):
    STRINGS[TITLE_IDS[c]] = CHAPTER_TITLES[c]
    # longer than the chapter screen's scrolling box, which repeats its text as it scrolls
    STRINGS[DESC_IDS[c]] = ('Chapter %d, %s. Packets walk onto the board from its sides. Drop blocks '
                            'to close an area around a packet: a closed area captures the packets '
                            'inside it. Captured packets count for the goals of phase 1. When they '
                            'are met, fire the core to start phase 2, then keep the attackers away '
                            'from the core until the goals of phase 2 are met too. Win all four '
                            'levels of this chapter to finish it and to open the chapters after it.'
                            % (c + 1, CHAPTER_TITLES[c]))
# level names: level L < 47 is id 85+L, levels 47-54 are ids 259-266
LEVEL_NAME_IDS = [85 + L if L < 47 else 212 + L for L in range(55)]
LAYOUT_NAMES = ['Deep pit', 'Pit stop', 'Tunnel', 'Twin pits']
for L in range(55):
    STRINGS[LEVEL_NAME_IDS[L]] = ('Tutorial %d' % (L + 1) if L < 8
                                  else '%s %d' % (LAYOUT_NAMES[L % 4], L // 4 - 1))

# ---------------------------------------------------------------------------------------------
# Packet commands (Action word 17: a list of command lists, each with its group in f1)
# ---------------------------------------------------------------------------------------------
DIE = cmd(14)                      # command 14: the packet dies
BLAST_CORE = cmd(11)               # command 11: clear 3x3 at the core = level lost
HARMLESS_CMDS = lst([lst([DIE], 10),          # group 10 touched the core: dies
                     lst([DIE], 0),           # group 0 fired in a captured region: dies
                     lst([cmd(6)], 5)])       # group 5 at the board edge: turns (stays until removed)
BLASTER_CMDS = lst([lst([BLAST_CORE], 10),    # touched the core: blows it up
                    lst([DIE], 0)])           # fired in a captured region: dies

# ---------------------------------------------------------------------------------------------
# x17: 36 packet definitions x 18 words (Action constructor)
#  0 image, 1 timer image, 2 z, 3 frames, 4 effect, 5 armed, 6 sticky, 7 size (46 = 1 cell),
#  8 speed (cells/s x100), 9-10 timer ms, 11 type 1-3, 12 mode, 13 no turning, 14 -,
#  15 def for command 4, 16 def for transform, 17 command table
# ---------------------------------------------------------------------------------------------
DEFS = [
    [150, 150, 0, 1, 1, 0, 0, 46, 50, 0, 0, 1, 0, 0, 0, 0, 0, 0],              # 0 red walker
    [180, 180, 0, 1, 1, 0, 0, 46, 50, 0, 0, 2, 0, 0, 0, 0, 0, 0],              # 1 green walker
    [186, 186, 0, 1, 1, 0, 0, 46, 50, 0, 0, 3, 0, 0, 0, 0, 0, 0],              # 2 blue walker
    [168, 168, 0, 1, 1, 1, 0, 46, 60, 0, 0, 3, 0, 0, 0, 0, 0, HARMLESS_CMDS],  # 3 attacker
    [174, 174, 0, 1, 1, 1, 0, 46, 60, 0, 0, 3, 0, 0, 0, 0, 0, BLASTER_CMDS],   # 4 core blaster
]
DEFS += [DEFS[0]] * (36 - len(DEFS))          # 5-35 unused: copies of the red walker
RED, GREEN, BLUE, ATTACKER, BLASTER = 0, 1, 2, 3, 4

# ---------------------------------------------------------------------------------------------
# Level records
# ---------------------------------------------------------------------------------------------
CORE_MID = obj(20, 7, 6)
S_RED = lst([spawn(RED)])                                           # spawn scripts
S_GREEN = lst([spawn(GREEN)])
S_BLUE = lst([spawn(BLUE)])
S_RED_GREEN = lst([spawn(RED), spawn(GREEN)])
S_ALL = lst([spawn(RED), spawn(GREEN), spawn(BLUE)])
S_GREEN_RED = lst([spawn(GREEN), spawn(GREEN), spawn(RED)])
S_BLUE_RED = lst([spawn(BLUE), spawn(RED), spawn(BLUE)])
PITS_LEFT = [obj(21, 3, 5), obj(21, 3, 6), obj(21, 5, 5), obj(21, 5, 6)]       # pit at col 4
PITS_RIGHT = [obj(21, 9, 5), obj(21, 9, 6), obj(21, 11, 5), obj(21, 11, 6)]    # pit at col 10
O_CORE = lst([CORE_MID])                                            # object lists
O_PITS_CORE = lst([CORE_MID] + PITS_LEFT)
O_PIT_STOP = lst([obj(20, 11, 6)] + PITS_LEFT)
O_TUNNEL = lst([obj(20, 11, 6), obj(26, 11, 5),                    # core, loose block on it
                obj(21, 3, 5), obj(21, 3, 6), obj(21, 8, 5), obj(21, 8, 6)])  # pit at cols 4-7
O_TWIN_PITS = lst([CORE_MID] + PITS_LEFT + PITS_RIGHT)
T_2ATTACKERS = lst([lst([spawn(ATTACKER, 2)], 23)])                 # trigger lists
T_3ATTACKERS = lst([lst([spawn(ATTACKER, 3)], 23)])
T_3BLASTERS = lst([lst([spawn(BLASTER, 3)], 23)])
G_RED1_10S = lst([goal(24, 1, 1, 1), goal(30, 2, value=10)])        # goal lists
G_GREEN1_10S = lst([goal(24, 1, 2, 1), goal(30, 2, value=10)])
G_RED1_NOATT = lst([goal(24, 1, 1, 1), goal(19, 2, ptype=3)])
G_RED2_20S = lst([goal(24, 1, 1, 2), goal(30, 2, value=20)])
G_RG_10S = lst([goal(24, 1, 1, 1), goal(24, 1, 2, 1), goal(30, 2, value=10)])
G_BLUE1_10S = lst([goal(24, 1, 3, 1), goal(30, 2, value=10)])
G_AREA1_10S = lst([goal(35, 1, 0, 1), goal(30, 2, value=10)])
G_RED1_ENERGY = lst([goal(24, 1, 1, 1), goal(31, 2, value=5)])
G_GREEN2_NOATT = lst([goal(24, 1, 2, 2), goal(19, 2, ptype=3)])
G_BR_60S = lst([goal(24, 1, 3, 1), goal(24, 1, 1, 1), goal(30, 2, value=60)])
G_AREA2_NOATT = lst([goal(35, 1, 0, 2), goal(19, 2, ptype=3)])
# level 8: a red packet sits in a 3-deep pit at column 6 (close it from the top to capture it);
# core blasters walk in from the left to the core at (2,6), so the core must be fired in time
O_DEEP_PIT = lst([obj(20, 2, 6), rec({1: [25], 2: [RED], 6: [6, 6]})]
                 + [obj(21, c, r) for c in (5, 7) for r in (4, 5, 6)])
S_BLASTER_RED = lst([spawn(BLASTER), spawn(RED)])
G_RED1_5S = lst([goal(24, 1, 1, 1), goal(30, 2, value=5)])


def level(goals, script, objects, triggers=0, energy=20, cost=1, side=0, p1=3000, p2=3000):
    """x18 descriptor (name id added below): 0 -, 1 goals, 2 energy, 3 block cost,
    4 ride speed, 5 spawn script, 6 entry side, 7-8 spawn interval ms, 9 objects, 10 triggers."""
    return [0, goals, energy, cost, 1, script, side, p1, p2, objects, triggers]


LEVELS = [
    level(G_RED1_10S, S_RED, O_CORE),                               # 0 tutorial 1
    level(G_GREEN1_10S, S_GREEN, O_CORE),                           # 1 tutorial 2
    level(G_RED1_NOATT, S_RED, O_CORE, T_2ATTACKERS),               # 2 tutorial 3
    level(G_RED2_20S, S_RED, O_CORE),                               # 3 tutorial 4
    level(G_RG_10S, S_RED_GREEN, O_CORE),                           # 4 tutorial 5
    level(G_BLUE1_10S, S_BLUE, O_CORE),                             # 5 tutorial 6
    level(G_AREA1_10S, S_RED, O_PITS_CORE),                         # 6 tutorial 7
    level(G_RED1_ENERGY, S_ALL, O_CORE),                            # 7 tutorial 8
    level(G_RED1_5S, S_BLASTER_RED, O_DEEP_PIT, p1=2000),           # 8 deep pit
    level(G_GREEN2_NOATT, S_GREEN_RED, O_PIT_STOP, T_3ATTACKERS,
          energy=30, p1=2500, p2=2000),                             # 9 pit stop
    level(G_BR_60S, S_BLUE_RED, O_TUNNEL, T_2ATTACKERS,
          energy=30, side=2, p1=2500),                              # 10 tunnel
    level(G_AREA2_NOATT, S_RED_GREEN, O_TWIN_PITS, T_3BLASTERS,
          energy=30, side=2, p1=2500, p2=4000),                     # 11 twin pits
]
LEVELS += [LEVELS[8 + L % 4] for L in range(12, 55)]                 # 12-54 repeat 8-11
X18 = []
for L in range(55):
    X18 += LEVELS[L] + [LEVEL_NAME_IDS[L]]

# ---------------------------------------------------------------------------------------------
# Images /i1-/i233: flat-colour PNGs. (ids, width, height, colour, border) - border = 1 px
# darker edge so neighbouring board pieces stay apart. Ids not listed: 26x26 grey.
# ---------------------------------------------------------------------------------------------
IMAGES = [
    ([1], 64, 64, 0x3060C0, 0),                   # loading logo
    ([2], 24, 24, 0x808080, 0),                   # HUD corner sprite (bottom right)
    ([3], 48, 28, 0x70B070, 1),                   # left soft-key button (Stage)
    ([4], 48, 28, 0xB07070, 1),                   # right soft-key button (Stage)
    ([6, 8], 28, 28, 0xE0C040, 1),                # pause button
    ([7], 28, 28, 0xF0E090, 1),                   # pause button, focused
    ([11, 12, 13], 8, 28, 0xA8C8F0, 0),           # button 3-slice
    ([14, 15, 16], 8, 28, 0xC8C8C8, 0),           # 3-slice of MenuScreens.codeItem
    ([17, 18, 19], 8, 28, 0xF0B050, 0),           # focused button 3-slice
    ([20, 21, 22, 23, 25, 26, 27, 28], 6, 6, 0x202030, 0),   # popup 9-slice edges
    ([24], 6, 6, 0xF8F4E8, 0),                    # popup 9-slice centre
    ([32], 20, 200, 0x6080A0, 0),                 # scrolling strip (>= 20x192)
    ([33], 20, 200, 0x80A0C0, 0),                 # scrolling strip (>= 20x194)
    ([34], 20, 20, 0xE06060, 1),                  # result-screen side icons
    ([35], 20, 20, 0x60E060, 1),
    ([36], 20, 20, 0x6060E0, 1),
    ([37], 20, 20, 0xE0E060, 1),
    ([38], 20, 20, 0x60E0E0, 1),
    ([40], 20, 20, 0xD04040, 1),                  # No icon
    ([41], 20, 20, 0x40B040, 1),                  # Yes icon
    ([52], 16, 4, 0x404040, 0),                   # header/footer edge tile
    ([53], 96, 12, 0x6080A0, 0),                  # footer sprite
    ([78], 8, 8, 0x303030, 0),                    # inline bullet {i1}
    ([79], 8, 8, 0x909090, 0),                    # inline bullet {i0}
    ([80], 2, 51, 0x404040, 0),                   # HUD divider
    ([81], 16, 16, 0x6060C0, 0),                  # card arrows
    ([83], 24, 24, 0xC04040, 1),                  # lost-screen title icons
    ([87], 16, 16, 0xF0D020, 1),                  # energy icon
    ([88], 8, 8, 0x202020, 0),                    # cursor corners: free cell
    ([89], 8, 8, 0xC03030, 0),                    #   red area
    ([90], 8, 8, 0x30A030, 0),                    #   green area
    ([91], 8, 8, 0x707070, 0),                    #   other area
    ([92], 8, 8, 0xE07000, 0),                    #   own block
    ([93], 8, 8, 0x8030C0, 0),                    #   fixed block / core
    ([94], 8, 8, 0xC00000, 0),                    #   no energy
    ([95], 10, 10, 0x202020, 0),                  # cursor icons
    ([96], 10, 10, 0xE07000, 0),
    ([97], 10, 10, 0x30A030, 0),
    ([98], 10, 10, 0x8030C0, 0),
    ([99], 37, 37, 0xFFA0A0, 0),                  # no-energy mark (>= 37x37)
    ([100], 8, 12, 0x202020, 0),                  # guide arrow (>= 8x12)
    ([101], 8, 12, 0xF0D020, 0),                  # cost icon
    ([102], 10, 10, 0x202080, 1),                 # incoming attacker icons (168, 156/162, 174)
    ([103], 10, 10, 0x2080A0, 1),
    ([104], 10, 10, 0x802080, 1),
    ([105], 26, 26, 0xF0E020, 1),                 # core (AnimatedBanner)
    ([107], 55, 10, 0x60A0E0, 0),                 # phase banners, sizes as MainScreens
    ([108], 55, 10, 0xE0A060, 0),
    ([109], 94, 23, 0xE06060, 0),
    ([110], 93, 14, 0x60C060, 0),
    ([111], 94, 23, 0xC060C0, 0),
    ([113], 26, 26, 0x8B5A2B, 1),                 # block
    ([114], 26, 26, 0xC09050, 1),                 # fortified block
    ([115], 26, 26, 0x505050, 1),                 # fixed block
    ([116], 26, 26, 0xE0A0E0, 1),                 # bonus
    ([117], 26, 26, 0xFF60FF, 1),
    (list(range(131, 139)), 26, 26, 0xF0F0F0, 0),  # removal effect frames
    (list(range(139, 147)), 36, 36, 0xFFE080, 0),  # cross-blast tiles (>= 36x36)
    ([147], 26, 26, 0xC0FFC0, 0),                 # target cell
    (list(range(150, 156)), 22, 22, 0xE03030, 1),  # red packet (def 0)
    (list(range(156, 168)), 22, 22, 0x2080A0, 1),  # special packets 156, 162
    (list(range(168, 174)), 22, 22, 0x202080, 1),  # attacker (def 3)
    (list(range(174, 180)), 22, 22, 0x802080, 1),  # core blaster (def 4)
    (list(range(180, 186)), 22, 22, 0x30B030, 1),  # green packet (def 1)
    (list(range(186, 192)), 22, 22, 0x3050E0, 1),  # blue packet (def 2)
    ([216], 10, 36, 0xF08000, 0),                 # side marker (>= 10x36)
    ([217], 36, 8, 0xF08000, 0),                  # drop marker
] + [([218 + k], 20, 20, 0x10E010 + k * 0x130000 - k * 0x1000, 1) for k in range(12)]  # countdown


def png(w, h, rgb, border):
    dark = tuple(c * 3 // 5 for c in rgb)
    rows = b''
    for y in range(h):
        row = bytearray(b'\0')                       # filter type 0
        for x in range(w):
            edge = border and (x == 0 or y == 0 or x == w - 1 or y == h - 1)
            row += bytes(dark if edge else rgb)
        rows += bytes(row)

    def chunk(kind, data):
        body = kind + data
        return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------------------------------------
# Sound /s1: Standard MIDI File, format 0, one track: C E G C' (looped as music)
# ---------------------------------------------------------------------------------------------
def midi():
    ev = b'\x00\xC0\x00'                                     # program 0
    for note, length in ((60, 96), (64, 96), (67, 96), (72, 192)):
        ev += bytes([0, 0x90, note, 80])                     # note on
        ev += (bytes([0x81, 0x40]) if length == 192 else bytes([length]))  # delta (varint)
        ev += bytes([0x80, note, 0])                         # note off
    ev += b'\x00\xFF\x2F\x00'                                # end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):                            # drop files of an earlier run
        if re.match(r'^[btisfx]\d+$', name):
            os.remove(os.path.join(OUT, name))

    # group table: rows 0-1 zero, rows 2-10 = [-, strings end, images end, sounds end, fonts end, -]
    ints('b1', [0] * 12 + [0, 268, 234, 2, 6, 0] * 9)

    # strings
    t1 = b''
    for i in range(268):
        s = STRINGS.get(i, 'Text %d' % i)
        assert '{' not in s and s.isascii(), i
        b = s.encode('ascii')
        t1 += struct.pack('>H', len(b)) + b
    put('t1', t1)

    # fonts [1, flags, textColor, outline]: 1 error, 2 buttons, 3 titles, 4 body, 5 HUD numbers
    ints('f1', [1, 0x400, 0x000000, 0xFFFFFF])  # white rim: the error button is filled in the text colour
    ints('f2', [1, 1, 0x000000, -1])            # bold medium
    ints('f3', [1, 1 | 16, 0x000000, -1])       # bold large
    ints('f4', [1, 0, 0x000000, -1])
    ints('f5', [1, 1, 0x000000, -1])            # bold medium

    put('s1', midi())
    ints('x1', [0, 0])                          # sound 1 is audio/midi

    ints('x0', [])                              # no sprite-sheet entries
    ints('x2', [0xDDE8F0, 0, 0x9DB4C8, 100])    # background gradient {rgb, y%}
    ints('x4', [0xF08080, 0x80E080, 0x8080F0, 0xC8C8C8])   # area fill by shade / goal colour
    ints('x5', [0xA02020, 0x208020, 0x2020A0, 0x606060])   # area line colour by shade
    ints('x6', [0xFFD040, 0xFF6000])            # destroy / spark particles
    ints('x7', [0xFFFFA0, 0xC08000])            # blast square fill / outline
    ints('x8', [100, 150, 200])                 # effect 1 radius x100 by size class
    ints('x9', [3000, 3000, 3000])              # effect 2 fortify ms
    ints('x10', [100, 100, 150, 150, 200, 200]) # effect 3 (rx, ry) x100
    ints('x11', [4, 8])                         # area cell counts for size class 2, 3
    ints('x12', [0x80C0FF, 0x2060FF])           # ring particles
    ints('x13', [0xFFA0FF, 0xA000A0])           # pulse square fill / outline
    ints('x15', [0, 0, 0])                      # block type: MarkerTile level 0
    ints('x16', [1])                            # block weights
    x17 = [w for d in DEFS for w in d]
    assert len(x17) == 36 * 18
    ints('x17', x17)
    assert len(X18) == 55 * 12
    ints('x18', X18)
    x19 = []
    for c in range(12):                         # [3] title, [4] description - 12, [5] card text
        x19 += [0, 0, 0, TITLE_IDS[c], DESC_IDS[c] - 12, 253, 0]
    ints('x19', x19)
    ints('x20', X20)

    for ids, w, h, rgb, border in IMAGES:
        for i in ids:
            assert 1 <= i <= 233
    listed = {i: (w, h, rgb, border) for ids, w, h, rgb, border in IMAGES for i in ids}
    for i in range(1, 234):
        w, h, rgb, border = listed.get(i, (26, 26, 0xB0B0B0, 0))
        put('i%d' % i, png(w, h, ((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255), border))

    check()


def check():
    """Decode every record back with the Table.java lookup and check the level data."""
    for o, fields in RECORDS:
        assert X20[o] >= 1
        for k, v in fields.items():
            assert table_get(X20, o, k) == v, (o, k)
        assert table_get(X20, o, 99) is None
    for L in range(55):
        d = X18[L * 12:L * 12 + 12]
        goals = table_get(X20, d[1], 0)
        assert len(table_get(X20, d[5], 0)) >= 1                      # spawn script not empty
        types = [table_get(X20, g, 1)[0] for g in goals]
        phases = [table_get(X20, g, 3)[0] for g in goals]
        assert types.count(24) <= 3
        assert phases == sorted(phases)                               # phase-1 goals first
        objs = [table_get(X20, x, 1)[0] for x in table_get(X20, d[9], 0)] if d[9] else []
        assert objs.count(20) == 1                                    # one core on every board
        assert 1 <= d[11] < 268 and d[11] in STRINGS
        if 19 in types:                   # goal 19 (no type-3 packet left): no type-3 walkers
            spawns = [table_get(X20, x, 2)[0] for x in table_get(X20, d[5], 0)]
            assert all(DEFS[s][11] != 3 for s in spawns)
    for d in range(36):
        if DEFS[d][17]:
            for lst_o in table_get(X20, DEFS[d][17], 0):
                assert table_get(X20, lst_o, 1)[0] in (12, 7, 13, 5, 10, 3, 0, 15)


if __name__ == '__main__':
    main()
