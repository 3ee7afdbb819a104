/*
 * Builds six static HashMap tables that turn a three-number KeyIdentifier into an Integer result,
 * and getMappingTableFor returns one of five of them according to a three-letter language code.
 * Java runs the static blocks once, in the order they appear, when the class is first initialized,
 * so any table a caller obtains is already filled. The tables share one row shape and many
 * identical rows, such as the function-key and keypad rows, but differ for letters, punctuation
 * and the character-only rows. The eng code selects eng_keysym_MAPPING, whose results lie from
 * 65027 upward (space aside) rather than in the small range the other tables use. Callers receive
 * the shared map object itself, not a copy.
 */
package com.valtarex.base.kvm.keyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has no instance fields, only static tables and one static method, so the result of a
 * lookup never depends on an instance. The fields have package access, so code in the same package
 * can read any of the six maps directly as well as through getMappingTableFor.
 */
public class KeyTranslatorMapping implements InterfaceKeyCodes
{
	/**
	 * Keys are KeyIdentifier triples and values are boxed Integers; a get finds a row only when
	 * the three numbers it is given equal a row's numbers under KeyIdentifier's own equality. In
	 * these rows the middle number is 65535 on the F-key, arrow and modifier rows, and a character
	 * code on labelled character rows, such as 27 on the Escape row. The third number is 4 on the
	 * KP_ rows, 3 on the _R rows and 0 on rows whose first number is 0; in the comments below,
	 * "form 4" means a row whose third number is 4, and likewise for the other values.
	 */
	static final Map ita_MAPPING = new HashMap();
	/**
	 * Declared with zero rows, so its length is 0 and a loop over it runs no iterations; final
	 * fixes only the reference, and an empty array has no slots that could later be filled. The
	 * other five *_CHAR_MAPPING fields are declared the same way.
	 */
	static final Object[][] ita_CHAR_MAPPING = {};
	/**
	 * Runs once at class initialization, after the two field initializers above it, so ita_MAPPING
	 * already refers to an empty HashMap when the first put runs. HashMap.put replaces any earlier
	 * value for an equal key, so if KeyIdentifier equality ever treated two of these rows as
	 * equal, the row written later would be the one kept.
	 */
	static
	{
		// Italian keyboard layout
	  ita_MAPPING.put(new KeyIdentifier(65489, 65535, 1), new Integer(123));
	  // Rows whose first number lies between 65481 and 65489 carry 65535 and form 1 and give
	  // results between 118 and 126, starting with 65489 giving 123 just above. These seven rows,
	  // and the 65406 and 65312 rows after them, open the deu, spa, fra and eng tables with the
	  // same results, while eng_keysym_MAPPING has none of them.
	  ita_MAPPING.put(new KeyIdentifier(65488, 65535, 1), new Integer(126));
	  ita_MAPPING.put(new KeyIdentifier(65487, 65535, 1), new Integer(125));
	  ita_MAPPING.put(new KeyIdentifier(65485, 65535, 1), new Integer(124));
	  ita_MAPPING.put(new KeyIdentifier(65483, 65535, 1), new Integer(122));
	  ita_MAPPING.put(new KeyIdentifier(65482, 65535, 1), new Integer(118));
	  ita_MAPPING.put(new KeyIdentifier(65481, 65535, 1), new Integer(121));
	  // 65406 gives 230, the same result as the Alt_R row (18, 65535, 3) further down, so two
	  // different triples produce one output value.
	  ita_MAPPING.put(new KeyIdentifier(65406, 65535, 1), new Integer(230));
	  // 65312 gives 101 here; in eng_MAPPING the same number also appears in the middle place, on
	  // one of the period rows.
	  ita_MAPPING.put(new KeyIdentifier(65312, 65535, 1), new Integer(101)); //#Multi_key
	  // Four rows share first number 521 and form 1 and differ only in the middle, 93, 43, 42 and
	  // 29, all giving 48. Because the middle number takes part in the match, a 521 triple with a
	  // middle number outside these four matches none of them. The 29 row follows the same
	  // arithmetic the letter rows use below: 93 − 64 = 29.
	  ita_MAPPING.put(new KeyIdentifier(521, 93, 1), new Integer(48));
	  ita_MAPPING.put(new KeyIdentifier(521, 43, 1), new Integer(48)); //#plus
	  ita_MAPPING.put(new KeyIdentifier(521, 42, 1), new Integer(48)); //#plus
	  ita_MAPPING.put(new KeyIdentifier(521, 29, 1), new Integer(48)); //#plus
	  // Codes 224 to 227 in form 4 give 94, 92, 90 and 96, the same results as the KP_Right,
	  // KP_Left, KP_Down and KP_Up rows. For example 225 gives 90, as does (98, 50, 4). Only the
	  // form 4 row exists for these codes here, whereas spa and fra also add form 0 rows.
	  ita_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(94));
	  ita_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(92));
	  ita_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(90));
	  ita_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(96));
	  // Three rows for first number 222 differ in the middle, 96, 63 and 39, and all give 45;
	  // eng_MAPPING gives its 222 rows 52 and fra gives 33, so the same first number yields a
	  // different result in each table.
	  ita_MAPPING.put(new KeyIdentifier(222, 96, 1), new Integer(45)); //#apostrophe
	  ita_MAPPING.put(new KeyIdentifier(222, 63, 1), new Integer(45)); //#apostrophe
	  ita_MAPPING.put(new KeyIdentifier(222, 39, 1), new Integer(45)); //#apostrophe
	  // For 157 the form 0 and form 2 rows give 227 and the form 3 row gives 231, four higher, the
	  // same step the Shift, Control and Alt rows show below (225 to 229, 224 to 228, 226 to 230).
	  ita_MAPPING.put(new KeyIdentifier(157, 65535, 3), new Integer(231));
	  ita_MAPPING.put(new KeyIdentifier(157, 65535, 2), new Integer(227));
	  ita_MAPPING.put(new KeyIdentifier(157, 65535, 0), new Integer(227));
	  // 156 gives 117 and 154 gives 70, each in form 1 only; 155 has form 1, giving 73, and form
	  // 4, giving 98, which equals the KP_Insert result of (96, 48, 4).
	  ita_MAPPING.put(new KeyIdentifier(156, 65535, 1), new Integer(117));
	  ita_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(98));
	  ita_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(73));
	  ita_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(70));
	  // 153 is listed with middle numbers 62 and 60, both giving 100; deu, spa and fra keep only
	  // the 60 row and eng_MAPPING has no 153 row, so (153, 62, 1) matches only in this table.
	  ita_MAPPING.put(new KeyIdentifier(153, 62, 1), new Integer(100));
	  ita_MAPPING.put(new KeyIdentifier(153, 60, 1), new Integer(100));
	  // Scroll_Lock gives 71 here; eng_keysym_MAPPING gives the same first number 65300.
	  ita_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(71)); //#Scroll_Lock
	  // 144 has a form 4 and a form 0 row, both giving 83; deu keeps only the form 4 row, so (144,
	  // 65535, 0) finds a row here and in spa and eng but not in deu.
	  ita_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(83));
	  ita_MAPPING.put(new KeyIdentifier(144, 65535, 0), new Integer(83));
	  // Delete in form 4 gives 99, the same result as KP_Delete (110, 46, 4), and in form 1 gives
	  // 76, so the third number alone decides between the two results for the same first and
	  // middle numbers.
	  ita_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(99)); //#Delete
	  ita_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(76)); //#Delete
	  // F12 down to F1 use first numbers 123 down to 112 and give 69 down to 58, so the result is
	  // the first number minus 54: 123 − 54 = 69 and 112 − 54 = 58. The deu, spa, fra and eng
	  // tables repeat these twelve rows unchanged, while the keysym table uses a different offset.
	  ita_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(69)); //#F12
	  ita_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(68)); //#F11
	  ita_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(67)); //#F10
	  ita_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(66)); //#F9
	  ita_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65)); //#F8
	  ita_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(64)); //#F7
	  ita_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(63)); //#F6
	  ita_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(62)); //#F5
	  ita_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(61)); //#F4
	  ita_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(60)); //#F3
	  ita_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(59)); //#F2
	  ita_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(58)); //#F1
	  // In the keypad rows from 96 to 105 the middle number is the first number minus 48 (96 to
	  // 48, 105 to 57), and in the operator rows 106 to 111 it is the first number minus 64 (111
	  // to 47, 106 to 42). Results for 97 to 105 are the first number minus 8 (97 gives 89, 105
	  // gives 97), while 96 breaks that run and gives 98. The operator rows 106, 107, 109, 110 and
	  // 111 give 85, 87, 86, 99 and 84; 108 has no row here.
	  ita_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(84)); //#KP_Divide
	  ita_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(99)); //#KP_Delete
	  ita_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(86)); //#KP_Subtract
	  ita_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(87)); //#KP_Add
	  ita_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(85)); //#KP_Multiply
	  ita_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(97)); //#KP_Prior
	  ita_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(96)); //#KP_Up
	  ita_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(95)); //#KP_Home
	  ita_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(94)); //#KP_Right
	  ita_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(93)); //#KP_Begin
	  ita_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(92)); //#KP_Left
	  ita_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(91)); //#KP_Next
	  ita_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(90)); //#KP_Down
	  ita_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(89)); //#KP_End
	  ita_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(98)); //#KP_Insert
	  // Backslash has middle numbers 124 and 92, both giving 53; eng_MAPPING lists the same two
	  // triples but gives 49.
	  ita_MAPPING.put(new KeyIdentifier(92, 124, 1), new Integer(53)); //#backslash
	  ita_MAPPING.put(new KeyIdentifier(92, 92, 1), new Integer(53)); //#backslash
	  // Most letters have three rows, with a middle number equal to the first plus 32, equal to
	  // the first, and equal to the first minus 64, as Z shows with 122, 90 and 26. All three give
	  // the same result, the first number minus 61, so Z gives 90 − 61 = 29 and A gives 65 − 61 =
	  // 4.
	  ita_MAPPING.put(new KeyIdentifier(90, 122, 1), new Integer(29)); //#z
	  ita_MAPPING.put(new KeyIdentifier(90, 90, 1), new Integer(29)); //#Z
	  ita_MAPPING.put(new KeyIdentifier(90, 26, 1), new Integer(29)); //#Z
	  ita_MAPPING.put(new KeyIdentifier(89, 121, 1), new Integer(28)); //#y
	  ita_MAPPING.put(new KeyIdentifier(89, 89, 1), new Integer(28)); //#Y
	  ita_MAPPING.put(new KeyIdentifier(89, 25, 1), new Integer(28)); //#Y
	  ita_MAPPING.put(new KeyIdentifier(88, 120, 1), new Integer(27)); //#x
	  ita_MAPPING.put(new KeyIdentifier(88, 88, 1), new Integer(27)); //#X
	  ita_MAPPING.put(new KeyIdentifier(88, 24, 1), new Integer(27)); //#X
	  ita_MAPPING.put(new KeyIdentifier(87, 119, 1), new Integer(26)); //#w
	  ita_MAPPING.put(new KeyIdentifier(87, 87, 1), new Integer(26)); //#W
	  ita_MAPPING.put(new KeyIdentifier(87, 23, 1), new Integer(26)); //#W
	  ita_MAPPING.put(new KeyIdentifier(86, 118, 1), new Integer(25)); //#v
	  ita_MAPPING.put(new KeyIdentifier(86, 86, 1), new Integer(25)); //#V
	  ita_MAPPING.put(new KeyIdentifier(86, 22, 1), new Integer(25)); //#V
	  ita_MAPPING.put(new KeyIdentifier(85, 117, 1), new Integer(24)); //#u
	  ita_MAPPING.put(new KeyIdentifier(85, 85, 1), new Integer(24)); //#U
	  ita_MAPPING.put(new KeyIdentifier(85, 21, 1), new Integer(24)); //#U
	  ita_MAPPING.put(new KeyIdentifier(84, 116, 1), new Integer(23)); //#t
	  ita_MAPPING.put(new KeyIdentifier(84, 84, 1), new Integer(23)); //#T
	  ita_MAPPING.put(new KeyIdentifier(84, 20, 1), new Integer(23)); //#T
	  ita_MAPPING.put(new KeyIdentifier(83, 115, 1), new Integer(22)); //#s
	  ita_MAPPING.put(new KeyIdentifier(83, 83, 1), new Integer(22)); //#S
	  ita_MAPPING.put(new KeyIdentifier(83, 19, 1), new Integer(22)); //#S
	  ita_MAPPING.put(new KeyIdentifier(82, 114, 1), new Integer(21)); //#r
	  ita_MAPPING.put(new KeyIdentifier(82, 82, 1), new Integer(21)); //#R
	  ita_MAPPING.put(new KeyIdentifier(82, 18, 1), new Integer(21)); //#R
	  ita_MAPPING.put(new KeyIdentifier(81, 113, 1), new Integer(20)); //#q
	  ita_MAPPING.put(new KeyIdentifier(81, 81, 1), new Integer(20)); //#Q
	  ita_MAPPING.put(new KeyIdentifier(81, 17, 1), new Integer(20)); //#Q
	  ita_MAPPING.put(new KeyIdentifier(80, 112, 1), new Integer(19)); //#p
	  ita_MAPPING.put(new KeyIdentifier(80, 80, 1), new Integer(19)); //#P
	  ita_MAPPING.put(new KeyIdentifier(80, 16, 1), new Integer(19)); //#P
	  ita_MAPPING.put(new KeyIdentifier(79, 111, 1), new Integer(18)); //#o
	  ita_MAPPING.put(new KeyIdentifier(79, 79, 1), new Integer(18)); //#O
	  ita_MAPPING.put(new KeyIdentifier(79, 15, 1), new Integer(18)); //#O
	  ita_MAPPING.put(new KeyIdentifier(78, 110, 1), new Integer(17)); //#n
	  ita_MAPPING.put(new KeyIdentifier(78, 78, 1), new Integer(17)); //#N
	  ita_MAPPING.put(new KeyIdentifier(78, 14, 1), new Integer(17)); //#N
	  ita_MAPPING.put(new KeyIdentifier(77, 109, 1), new Integer(16)); //#m
	  ita_MAPPING.put(new KeyIdentifier(77, 77, 1), new Integer(16)); //#M
	  ita_MAPPING.put(new KeyIdentifier(77, 13, 1), new Integer(16)); //#M
	  ita_MAPPING.put(new KeyIdentifier(76, 108, 1), new Integer(15)); //#l
	  ita_MAPPING.put(new KeyIdentifier(76, 76, 1), new Integer(15)); //#L
	  ita_MAPPING.put(new KeyIdentifier(76, 12, 1), new Integer(15)); //#L
	  ita_MAPPING.put(new KeyIdentifier(75, 107, 1), new Integer(14)); //#k
	  ita_MAPPING.put(new KeyIdentifier(75, 75, 1), new Integer(14)); //#K
	  ita_MAPPING.put(new KeyIdentifier(75, 11, 1), new Integer(14)); //#K
	  ita_MAPPING.put(new KeyIdentifier(74, 106, 1), new Integer(13)); //#j
	  ita_MAPPING.put(new KeyIdentifier(74, 74, 1), new Integer(13)); //#J
	  ita_MAPPING.put(new KeyIdentifier(74, 10, 1), new Integer(13)); //#J
	  ita_MAPPING.put(new KeyIdentifier(73, 105, 1), new Integer(12)); //#i
	  ita_MAPPING.put(new KeyIdentifier(73, 73, 1), new Integer(12)); //#I
	  ita_MAPPING.put(new KeyIdentifier(73, 9, 1), new Integer(12)); //#I
	  ita_MAPPING.put(new KeyIdentifier(72, 104, 1), new Integer(11)); //#h
	  ita_MAPPING.put(new KeyIdentifier(72, 72, 1), new Integer(11)); //#H
	  ita_MAPPING.put(new KeyIdentifier(72, 8, 1), new Integer(11)); //#H
	  ita_MAPPING.put(new KeyIdentifier(71, 103, 1), new Integer(10)); //#g
	  ita_MAPPING.put(new KeyIdentifier(71, 71, 1), new Integer(10)); //#G
	  ita_MAPPING.put(new KeyIdentifier(71, 7, 1), new Integer(10)); //#G
	  ita_MAPPING.put(new KeyIdentifier(70, 102, 1), new Integer(9)); //#f
	  ita_MAPPING.put(new KeyIdentifier(70, 70, 1), new Integer(9)); //#F
	  ita_MAPPING.put(new KeyIdentifier(70, 6, 1), new Integer(9)); //#F
	  // The E group has a 164 row where the other letters have their first-minus-64 row, so no E
	  // row has middle number 5 (69 − 64) here; eng_MAPPING carries the same 164 row.
	  ita_MAPPING.put(new KeyIdentifier(69, 164, 1), new Integer(8));
	  ita_MAPPING.put(new KeyIdentifier(69, 101, 1), new Integer(8)); //#e
	  ita_MAPPING.put(new KeyIdentifier(69, 69, 1), new Integer(8)); //#E
	  ita_MAPPING.put(new KeyIdentifier(68, 100, 1), new Integer(7)); //#d
	  ita_MAPPING.put(new KeyIdentifier(68, 68, 1), new Integer(7)); //#D
	  ita_MAPPING.put(new KeyIdentifier(68, 4, 1), new Integer(7)); //#D
	  ita_MAPPING.put(new KeyIdentifier(67, 99, 1), new Integer(6)); //#c
	  ita_MAPPING.put(new KeyIdentifier(67, 67, 1), new Integer(6)); //#C
	  ita_MAPPING.put(new KeyIdentifier(67, 3, 1), new Integer(6)); //#C
	  ita_MAPPING.put(new KeyIdentifier(66, 98, 1), new Integer(5)); //#b
	  ita_MAPPING.put(new KeyIdentifier(66, 66, 1), new Integer(5)); //#B
	  ita_MAPPING.put(new KeyIdentifier(66, 2, 1), new Integer(5)); //#B
	  ita_MAPPING.put(new KeyIdentifier(65, 97, 1), new Integer(4)); //#a
	  ita_MAPPING.put(new KeyIdentifier(65, 65, 1), new Integer(4)); //#A
	  ita_MAPPING.put(new KeyIdentifier(65, 1, 1), new Integer(4)); //#A
	  // 61 in form 4 with middle number 0 gives 86, the KP_Subtract result; deu, spa, fra and eng
	  // list 61 in form 4 with middle number 45 instead, so (61, 0, 4) matches only in this table.
	  ita_MAPPING.put(new KeyIdentifier(61, 0, 4), new Integer(86));
	  // Digit groups give the first number minus 19 for 1 to 9 (49 gives 30, 57 gives 38), while 0
	  // (48) gives 39, one past 9. The 9 and 8 groups also list 125 and 123 as middle numbers,
	  // labelled braceright and braceleft.
	  ita_MAPPING.put(new KeyIdentifier(57, 125, 1), new Integer(38)); //#braceright
	  ita_MAPPING.put(new KeyIdentifier(57, 57, 1), new Integer(38)); //#9
	  ita_MAPPING.put(new KeyIdentifier(57, 41, 1), new Integer(38)); //#9
	  ita_MAPPING.put(new KeyIdentifier(56, 123, 1), new Integer(37)); //#braceleft
	  ita_MAPPING.put(new KeyIdentifier(56, 56, 1), new Integer(37)); //#8
	  ita_MAPPING.put(new KeyIdentifier(56, 40, 1), new Integer(37)); //#8
	  // The groups for 7 down to 1 add a row with middle number 65535, so these first numbers also
	  // match when the middle number is 65535; 9, 8 and 0 have no such row.
	  ita_MAPPING.put(new KeyIdentifier(55, 65535, 1), new Integer(36));
	  ita_MAPPING.put(new KeyIdentifier(55, 55, 1), new Integer(36)); //#7
	  ita_MAPPING.put(new KeyIdentifier(55, 47, 1), new Integer(36)); //#7
	  ita_MAPPING.put(new KeyIdentifier(54, 65535, 1), new Integer(35));
	  ita_MAPPING.put(new KeyIdentifier(54, 54, 1), new Integer(35)); //#6
	  ita_MAPPING.put(new KeyIdentifier(54, 38, 1), new Integer(35)); //#6
	  ita_MAPPING.put(new KeyIdentifier(53, 65535, 1), new Integer(34));
	  ita_MAPPING.put(new KeyIdentifier(53, 53, 1), new Integer(34)); //#5
	  ita_MAPPING.put(new KeyIdentifier(53, 37, 1), new Integer(34)); //#5
	  ita_MAPPING.put(new KeyIdentifier(52, 65535, 1), new Integer(33));
	  ita_MAPPING.put(new KeyIdentifier(52, 52, 1), new Integer(33)); //#4
	  ita_MAPPING.put(new KeyIdentifier(52, 36, 1), new Integer(33)); //#4
	  ita_MAPPING.put(new KeyIdentifier(51, 65535, 1), new Integer(32));
	  // The 3 group lists 163, labelled sterling, where most other digit groups list a small
	  // second code, and still gives 32.
	  ita_MAPPING.put(new KeyIdentifier(51, 163, 1), new Integer(32)); //#sterling
	  ita_MAPPING.put(new KeyIdentifier(51, 51, 1), new Integer(32)); //#3
	  ita_MAPPING.put(new KeyIdentifier(50, 65535, 1), new Integer(31));
	  ita_MAPPING.put(new KeyIdentifier(50, 50, 1), new Integer(31)); //#2
	  ita_MAPPING.put(new KeyIdentifier(50, 34, 1), new Integer(31)); //#2
	  ita_MAPPING.put(new KeyIdentifier(49, 65535, 1), new Integer(30));
	  ita_MAPPING.put(new KeyIdentifier(49, 49, 1), new Integer(30)); //#1
	  ita_MAPPING.put(new KeyIdentifier(49, 33, 1), new Integer(30)); //#1
	  // 0 lists 61, labelled equal, and 48, both giving 39; unlike 1 to 7, it has no 65535 row.
	  ita_MAPPING.put(new KeyIdentifier(48, 61, 1), new Integer(39)); //#equal
	  ita_MAPPING.put(new KeyIdentifier(48, 48, 1), new Integer(39)); //#0
	  // The 46, 45 and 44 groups give 55, 56 and 54. The 46 and 44 groups each have a 65535 row,
	  // while 45 has a 31 row instead, which is 95 − 64, the letter arithmetic applied to its 95
	  // row.
	  ita_MAPPING.put(new KeyIdentifier(46, 65535, 1), new Integer(55));
	  ita_MAPPING.put(new KeyIdentifier(46, 58, 1), new Integer(55)); //#colon
	  ita_MAPPING.put(new KeyIdentifier(46, 46, 1), new Integer(55)); //#period
	  ita_MAPPING.put(new KeyIdentifier(45, 95, 1), new Integer(56)); //#underscore
	  ita_MAPPING.put(new KeyIdentifier(45, 45, 1), new Integer(56)); //#minus
	  ita_MAPPING.put(new KeyIdentifier(45, 31, 1), new Integer(56)); //#minus
	  ita_MAPPING.put(new KeyIdentifier(44, 65535, 1), new Integer(54));
	  ita_MAPPING.put(new KeyIdentifier(44, 59, 1), new Integer(54)); //#semicolon
	  ita_MAPPING.put(new KeyIdentifier(44, 44, 1), new Integer(54)); //#comma
	  // First numbers 33 to 40 appear twice: form 1 gives 75, 78, 77, 74, 80, 82, 79 and 81 in
	  // that order, and form 4 gives the result of a KP_ row, for example 40 gives 90 like
	  // KP_Down, 36 gives 95 like KP_Home and 33 gives 97 like KP_Prior. deu, spa and fra keep
	  // form 4 rows only for 33 to 36.
	  ita_MAPPING.put(new KeyIdentifier(40, 65535, 4), new Integer(90));
	  ita_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(81));
	  ita_MAPPING.put(new KeyIdentifier(39, 65535, 4), new Integer(94));
	  ita_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(79));
	  ita_MAPPING.put(new KeyIdentifier(38, 65535, 4), new Integer(96));
	  ita_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(82));
	  ita_MAPPING.put(new KeyIdentifier(37, 65535, 4), new Integer(92));
	  ita_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(80));
	  ita_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(95));
	  ita_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(74));
	  ita_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(89));
	  ita_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(77));
	  ita_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(91));
	  ita_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(78));
	  ita_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(97));
	  ita_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(75));
	  // Space in form 4 gives 93, the KP_Begin result, and in form 1 gives 44; spa and fra use
	  // another middle number (65408 and 0) in their form 4 space row, so (32, 32, 4) matches here
	  // but not there.
	  ita_MAPPING.put(new KeyIdentifier(32, 32, 4), new Integer(93)); //#space
	  ita_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(44)); //#space
	  // Escape gives 41 here and in deu, spa, fra and eng, with 27 in both the first and middle
	  // places.
	  ita_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(41)); //#Escape
	  // 20 gives 57 and 19 gives 72, each in form 1 only; deu, spa, fra and eng repeat these two
	  // rows unchanged.
	  ita_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(57));
	  ita_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(72));
	  // Each of 18, 17 and 16 has three rows: forms 0 and 2 share one result and form 3 gives four
	  // more, so Alt gives 226 and 230, Control 224 and 228, Shift 225 and 229. In spa and eng the
	  // Control_R row gives 224 instead, the same as forms 0 and 2.
	  ita_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(230)); //#Alt_R
	  ita_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(226));
	  ita_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(226));
	  ita_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(228)); //#Control_R
	  ita_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(224));
	  ita_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(224));
	  ita_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(229)); //#Shift_R
	  ita_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(225));
	  ita_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(225));
	  // 12 in form 4 gives 93, the same as KP_Begin and the form 4 space row; eng_MAPPING has this
	  // row as well, while deu, spa and fra don't.
	  ita_MAPPING.put(new KeyIdentifier(12, 65535, 4), new Integer(93));
	  // Return in form 4 gives 88 and in form 1 gives 40; Tab and BackSpace follow in form 1 only,
	  // giving 43 and 42, with the middle number equal to the first in each case.
	  ita_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(88)); //#Return
	  ita_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(40)); //#Return
	  ita_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(43)); //#Tab
	  ita_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(42)); //#BackSpace
	  // (3, 0, 1) gives 120 in the ita, deu, spa, fra and eng tables but has no row in
	  // eng_keysym_MAPPING, so with the eng code HashMap.get returns null for this triple.
	  ita_MAPPING.put(new KeyIdentifier(3, 0, 1), new Integer(120));
	  // Rows with first number 0 and form 0 differ only in the middle number and are listed from
	  // highest middle number down. Several share a result: 249, 217, 167 and 126 give 50; 224,
	  // 192, 176 and 35 give 52; 242, 231 and 64 give 51; 236 and 94 give 46; 233, 232 and 91 give
	  // 47; only 210 gives 33.
	  ita_MAPPING.put(new KeyIdentifier(0, 249, 0), new Integer(50)); //#ugrave
	  ita_MAPPING.put(new KeyIdentifier(0, 242, 0), new Integer(51)); //#ograve
	  ita_MAPPING.put(new KeyIdentifier(0, 236, 0), new Integer(46)); //#igrave
	  ita_MAPPING.put(new KeyIdentifier(0, 233, 0), new Integer(47)); //#eacute
	  ita_MAPPING.put(new KeyIdentifier(0, 232, 0), new Integer(47)); //#egrave
	  ita_MAPPING.put(new KeyIdentifier(0, 231, 0), new Integer(51)); //#ccedilla
	  ita_MAPPING.put(new KeyIdentifier(0, 224, 0), new Integer(52)); //#agrave
	  ita_MAPPING.put(new KeyIdentifier(0, 217, 0), new Integer(50)); //#Ugrave
	  ita_MAPPING.put(new KeyIdentifier(0, 210, 0), new Integer(33)); //#Ograve
	  ita_MAPPING.put(new KeyIdentifier(0, 192, 0), new Integer(52)); //#Agrave
	  ita_MAPPING.put(new KeyIdentifier(0, 176, 0), new Integer(52)); //#degree
	  ita_MAPPING.put(new KeyIdentifier(0, 167, 0), new Integer(50)); //#section
	  ita_MAPPING.put(new KeyIdentifier(0, 126, 0), new Integer(50)); //#asciitilde
	  ita_MAPPING.put(new KeyIdentifier(0, 94, 0), new Integer(46)); //#asciicircum
	  ita_MAPPING.put(new KeyIdentifier(0, 91, 0), new Integer(47));
	  ita_MAPPING.put(new KeyIdentifier(0, 64, 0), new Integer(51)); //#at
	  ita_MAPPING.put(new KeyIdentifier(0, 35, 0), new Integer(52)); //#numbersign
	}
	
	/**
	 * This table has a single row per letter and per digit, with the middle number equal to the
	 * lowercase code for letters (97 on the a row) and to the first number for digits. A triple
	 * such as (65, 65, 1), which ita and eng map to 4, therefore finds no row here.
	 */
	static final Map deu_MAPPING = new HashMap();
	static final Object[][] deu_CHAR_MAPPING = {}; 
	/**
	 * Filled once at class initialization, like the block above, before any caller can obtain
	 * deu_MAPPING through getMappingTableFor.
	 */
	static
	{
		// German keyboard layout
	  deu_MAPPING.put(new KeyIdentifier(65489, 65535, 1), new Integer(123));
	  // The opening rows, from 65489 through 65312, give the same results as the matching rows in
	  // ita_MAPPING.
	  deu_MAPPING.put(new KeyIdentifier(65488, 65535, 1), new Integer(126));
	  deu_MAPPING.put(new KeyIdentifier(65487, 65535, 1), new Integer(125));
	  deu_MAPPING.put(new KeyIdentifier(65485, 65535, 1), new Integer(124));
	  deu_MAPPING.put(new KeyIdentifier(65483, 65535, 1), new Integer(122));
	  deu_MAPPING.put(new KeyIdentifier(65482, 65535, 1), new Integer(118));
	  deu_MAPPING.put(new KeyIdentifier(65481, 65535, 1), new Integer(121));
	  deu_MAPPING.put(new KeyIdentifier(65406, 65535, 1), new Integer(230));
	  deu_MAPPING.put(new KeyIdentifier(65312, 65535, 1), new Integer(101)); //#Multi_key
	  // 521 appears once, with middle number 43, giving 48 as in ita; 520 gives 50 and 514 gives
	  // 53, and neither first number appears in another table.
	  deu_MAPPING.put(new KeyIdentifier(521, 43, 1), new Integer(48)); //#plus
	  deu_MAPPING.put(new KeyIdentifier(520, 35, 1), new Integer(50)); //#numbersign
	  deu_MAPPING.put(new KeyIdentifier(514, 94, 1), new Integer(53)); //#asciicircum
	  // 224 to 227 appear only in form 4, with the same results as in ita, so form 0 lookups of
	  // these codes find no row here.
	  deu_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(94));
	  deu_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(92));
	  deu_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(90));
	  deu_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(96));
	  deu_MAPPING.put(new KeyIdentifier(157, 65535, 3), new Integer(231));
	  deu_MAPPING.put(new KeyIdentifier(157, 65535, 2), new Integer(227));
	  deu_MAPPING.put(new KeyIdentifier(157, 65535, 0), new Integer(227));
	  deu_MAPPING.put(new KeyIdentifier(156, 65535, 1), new Integer(117));
	  deu_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(98));
	  deu_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(73));
	  deu_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(70));
	  // Only the 60 row of 153 is kept, so (153, 62, 1), which ita maps to 100, finds nothing
	  // here.
	  deu_MAPPING.put(new KeyIdentifier(153, 60, 1), new Integer(100));
	  deu_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(71)); //#Scroll_Lock
	  // 144 appears only in form 4 here, so the form 0 row that ita, spa and eng accept finds no
	  // match in this table.
	  deu_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(83));
	  // 130 gives 53, the same result as the 514 row above, and 129 gives 46; both carry 65535 in
	  // the middle and form 1.
	  deu_MAPPING.put(new KeyIdentifier(130, 65535, 1), new Integer(53));
	  deu_MAPPING.put(new KeyIdentifier(129, 65535, 1), new Integer(46));
	  deu_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(99)); //#Delete
	  deu_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(76)); //#Delete
	  deu_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(69)); //#F12
	  deu_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(68)); //#F11
	  deu_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(67)); //#F10
	  deu_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(66)); //#F9
	  deu_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65)); //#F8
	  deu_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(64)); //#F7
	  deu_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(63)); //#F6
	  deu_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(62)); //#F5
	  deu_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(61)); //#F4
	  deu_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(60)); //#F3
	  deu_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(59)); //#F2
	  deu_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(58)); //#F1
	  deu_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(84)); //#KP_Divide
	  deu_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(99)); //#KP_Delete
	  deu_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(86)); //#KP_Subtract
	  // 108 in form 4 with middle number 65452 appears only in this table and gives 99, the same
	  // as KP_Delete and the form 4 Delete row.
	  deu_MAPPING.put(new KeyIdentifier(108, 65452, 4), new Integer(99)); //#KP_Separator
	  deu_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(87)); //#KP_Add
	  deu_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(85)); //#KP_Multiply
	  deu_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(97)); //#KP_Prior
	  deu_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(96)); //#KP_Up
	  deu_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(95)); //#KP_Home
	  deu_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(94)); //#KP_Right
	  deu_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(93)); //#KP_Begin
	  deu_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(92)); //#KP_Left
	  deu_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(91)); //#KP_Next
	  deu_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(90)); //#KP_Down
	  deu_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(89)); //#KP_End
	  deu_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(98)); //#KP_Insert
	  // Y and Z swap results compared with ita, spa and eng: the z row gives 28 and the y row 29,
	  // while the other letters keep the first-minus-61 values, such as a giving 4.
	  deu_MAPPING.put(new KeyIdentifier(90, 122, 1), new Integer(28)); //#z
	  deu_MAPPING.put(new KeyIdentifier(89, 121, 1), new Integer(29)); //#y
	  deu_MAPPING.put(new KeyIdentifier(88, 120, 1), new Integer(27)); //#x
	  deu_MAPPING.put(new KeyIdentifier(87, 119, 1), new Integer(26)); //#w
	  deu_MAPPING.put(new KeyIdentifier(86, 118, 1), new Integer(25)); //#v
	  deu_MAPPING.put(new KeyIdentifier(85, 117, 1), new Integer(24)); //#u
	  deu_MAPPING.put(new KeyIdentifier(84, 116, 1), new Integer(23)); //#t
	  deu_MAPPING.put(new KeyIdentifier(83, 115, 1), new Integer(22)); //#s
	  deu_MAPPING.put(new KeyIdentifier(82, 114, 1), new Integer(21)); //#r
	  deu_MAPPING.put(new KeyIdentifier(81, 113, 1), new Integer(20)); //#q
	  deu_MAPPING.put(new KeyIdentifier(80, 112, 1), new Integer(19)); //#p
	  deu_MAPPING.put(new KeyIdentifier(79, 111, 1), new Integer(18)); //#o
	  deu_MAPPING.put(new KeyIdentifier(78, 110, 1), new Integer(17)); //#n
	  deu_MAPPING.put(new KeyIdentifier(77, 109, 1), new Integer(16)); //#m
	  deu_MAPPING.put(new KeyIdentifier(76, 108, 1), new Integer(15)); //#l
	  deu_MAPPING.put(new KeyIdentifier(75, 107, 1), new Integer(14)); //#k
	  deu_MAPPING.put(new KeyIdentifier(74, 106, 1), new Integer(13)); //#j
	  deu_MAPPING.put(new KeyIdentifier(73, 105, 1), new Integer(12)); //#i
	  deu_MAPPING.put(new KeyIdentifier(72, 104, 1), new Integer(11)); //#h
	  deu_MAPPING.put(new KeyIdentifier(71, 103, 1), new Integer(10)); //#g
	  deu_MAPPING.put(new KeyIdentifier(70, 102, 1), new Integer(9)); //#f
	  deu_MAPPING.put(new KeyIdentifier(69, 101, 1), new Integer(8)); //#e
	  deu_MAPPING.put(new KeyIdentifier(68, 100, 1), new Integer(7)); //#d
	  deu_MAPPING.put(new KeyIdentifier(67, 99, 1), new Integer(6)); //#c
	  deu_MAPPING.put(new KeyIdentifier(66, 98, 1), new Integer(5)); //#b
	  deu_MAPPING.put(new KeyIdentifier(65, 97, 1), new Integer(4)); //#a
	  // 61 in form 4 with middle number 45 gives 86, the KP_Subtract result; ita uses 0 as the
	  // middle number for this row.
	  deu_MAPPING.put(new KeyIdentifier(61, 45, 4), new Integer(86));
	  // Digits have one row each with the middle number equal to the first, giving the first
	  // number minus 19 for 1 to 9 and 39 for 0, as in ita.
	  deu_MAPPING.put(new KeyIdentifier(57, 57, 1), new Integer(38)); //#9
	  deu_MAPPING.put(new KeyIdentifier(56, 56, 1), new Integer(37)); //#8
	  deu_MAPPING.put(new KeyIdentifier(55, 55, 1), new Integer(36)); //#7
	  deu_MAPPING.put(new KeyIdentifier(54, 54, 1), new Integer(35)); //#6
	  deu_MAPPING.put(new KeyIdentifier(53, 53, 1), new Integer(34)); //#5
	  deu_MAPPING.put(new KeyIdentifier(52, 52, 1), new Integer(33)); //#4
	  deu_MAPPING.put(new KeyIdentifier(51, 51, 1), new Integer(32)); //#3
	  deu_MAPPING.put(new KeyIdentifier(50, 50, 1), new Integer(31)); //#2
	  deu_MAPPING.put(new KeyIdentifier(49, 49, 1), new Integer(30)); //#1
	  deu_MAPPING.put(new KeyIdentifier(48, 48, 1), new Integer(39)); //#0
	  // Period, minus and comma give 55, 56 and 54 as in ita, but only with their own code in the
	  // middle; ita's extra rows such as (46, 58, 1) have no counterpart here.
	  deu_MAPPING.put(new KeyIdentifier(46, 46, 1), new Integer(55)); //#period
	  deu_MAPPING.put(new KeyIdentifier(45, 45, 1), new Integer(56)); //#minus
	  deu_MAPPING.put(new KeyIdentifier(44, 44, 1), new Integer(54)); //#comma
	  // 37 to 40 have only form 1 here, so (40, 65535, 4) finds no row, although 225 in form 4
	  // still gives 90; 33 to 36 keep both forms.
	  deu_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(81));
	  deu_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(79));
	  deu_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(82));
	  deu_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(80));
	  deu_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(95));
	  deu_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(74));
	  deu_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(89));
	  deu_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(77));
	  deu_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(91));
	  deu_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(78));
	  deu_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(97));
	  deu_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(75));
	  deu_MAPPING.put(new KeyIdentifier(32, 32, 4), new Integer(93)); //#space
	  deu_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(44)); //#space
	  deu_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(41)); //#Escape
	  deu_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(57));
	  deu_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(72));
	  deu_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(230)); //#Alt_R
	  deu_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(226));
	  deu_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(226));
	  // Control_R gives 228, four above the 224 of forms 0 and 2, as in ita and fra.
	  deu_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(228)); //#Control_R
	  deu_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(224));
	  deu_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(224));
	  deu_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(229)); //#Shift_R
	  deu_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(225));
	  deu_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(225));
	  deu_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(88)); //#Return
	  deu_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(40)); //#Return
	  deu_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(43)); //#Tab
	  deu_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(42)); //#BackSpace
	  // The German table has no 12 row in form 4, so (12, 65535, 4), which ita and eng map to 93,
	  // finds nothing here.
	  deu_MAPPING.put(new KeyIdentifier(3, 0, 1), new Integer(120));
	  // Character rows here list both cases and share results: 252 and 220 give 47, 246 and 214
	  // give 51, 228 and 196 give 52, and 223, 92 and 63 give 45.
	  deu_MAPPING.put(new KeyIdentifier(0, 252, 0), new Integer(47)); //#udiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 246, 0), new Integer(51)); //#odiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 228, 0), new Integer(52)); //#adiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 223, 0), new Integer(45)); //#ssharp
	  deu_MAPPING.put(new KeyIdentifier(0, 220, 0), new Integer(47)); //#Udiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 214, 0), new Integer(51)); //#Odiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 196, 0), new Integer(52)); //#Adiaeresis
	  deu_MAPPING.put(new KeyIdentifier(0, 92, 0), new Integer(45)); //#backslash
	  deu_MAPPING.put(new KeyIdentifier(0, 63, 0), new Integer(45)); //#question
	}

	/**
	 * Declared as HashMap, unlike ita_MAPPING and deu_MAPPING, but getMappingTableFor hands it out
	 * through its Map return type, so callers see no difference.
	 */
	static final HashMap spa_MAPPING = new HashMap();
	static final Object[][] spa_CHAR_MAPPING = {};
	static
	{
		// Spanish keyboard layout
	  spa_MAPPING.put(new KeyIdentifier(65489, 65535, 1), new Integer(123));
	  spa_MAPPING.put(new KeyIdentifier(65488, 65535, 1), new Integer(126));
	  spa_MAPPING.put(new KeyIdentifier(65487, 65535, 1), new Integer(125));
	  spa_MAPPING.put(new KeyIdentifier(65485, 65535, 1), new Integer(124));
	  spa_MAPPING.put(new KeyIdentifier(65483, 65535, 1), new Integer(122));
	  spa_MAPPING.put(new KeyIdentifier(65482, 65535, 1), new Integer(118));
	  spa_MAPPING.put(new KeyIdentifier(65481, 65535, 1), new Integer(121));
	  spa_MAPPING.put(new KeyIdentifier(65406, 65535, 1), new Integer(230));
	  spa_MAPPING.put(new KeyIdentifier(65312, 65535, 1), new Integer(101)); //#Multi_key
	  // 521 with 43 gives 48 as in ita and deu; 518 with 161 gives 46 and appears in no other
	  // table.
	  spa_MAPPING.put(new KeyIdentifier(521, 43, 1), new Integer(48)); //#plus
	  spa_MAPPING.put(new KeyIdentifier(518, 161, 1), new Integer(46)); //#exclamdown
	  // 224 to 227 have both a form 4 and a form 0 row with 65535 in the middle, each pair giving
	  // the same result, so either third number reaches 94, 92, 90 or 96.
	  spa_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(94));
	  spa_MAPPING.put(new KeyIdentifier(227, 65535, 0), new Integer(94));
	  spa_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(92));
	  spa_MAPPING.put(new KeyIdentifier(226, 65535, 0), new Integer(92));
	  spa_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(90));
	  spa_MAPPING.put(new KeyIdentifier(225, 65535, 0), new Integer(90));
	  spa_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(96));
	  spa_MAPPING.put(new KeyIdentifier(224, 65535, 0), new Integer(96));
	  // 222 has only the 39 row here, giving 45 as in ita, so the 96 and 63 variants that ita
	  // accepts find no row.
	  spa_MAPPING.put(new KeyIdentifier(222, 39, 1), new Integer(45)); //#apostrophe
	  // 161 with middle number 123 gives 52, the same result as the 129 row below.
	  spa_MAPPING.put(new KeyIdentifier(161, 123, 1), new Integer(52)); //#braceleft
	  spa_MAPPING.put(new KeyIdentifier(157, 65535, 3), new Integer(231));
	  spa_MAPPING.put(new KeyIdentifier(157, 65535, 2), new Integer(227));
	  spa_MAPPING.put(new KeyIdentifier(157, 65535, 0), new Integer(227));
	  spa_MAPPING.put(new KeyIdentifier(156, 65535, 1), new Integer(117));
	  spa_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(98));
	  spa_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(73));
	  spa_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(70));
	  spa_MAPPING.put(new KeyIdentifier(153, 60, 1), new Integer(100));
	  spa_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(71)); //#Scroll_Lock
	  spa_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(83));
	  spa_MAPPING.put(new KeyIdentifier(144, 65535, 0), new Integer(83));
	  // 129 gives 52 and 128 gives 47; deu gives 129 the result 46, so the same triple yields
	  // different results depending on the table chosen.
	  spa_MAPPING.put(new KeyIdentifier(129, 65535, 1), new Integer(52));
	  spa_MAPPING.put(new KeyIdentifier(128, 65535, 1), new Integer(47));
	  spa_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(99)); //#Delete
	  spa_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(76)); //#Delete
	  spa_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(69)); //#F12
	  spa_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(68)); //#F11
	  spa_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(67)); //#F10
	  spa_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(66)); //#F9
	  spa_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65)); //#F8
	  spa_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(64)); //#F7
	  spa_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(63)); //#F6
	  spa_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(62)); //#F5
	  spa_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(61)); //#F4
	  spa_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(60)); //#F3
	  spa_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(59)); //#F2
	  spa_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(58)); //#F1
	  // Every keypad row comes in form 4 and form 0 with the same middle number and result, for
	  // example (111, 47, 4) and (111, 47, 0) both give 84. fra also has form 0 keypad rows but
	  // with 0 in the middle, so (111, 47, 0) matches here and not there.
	  spa_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(84)); //#KP_Divide
	  spa_MAPPING.put(new KeyIdentifier(111, 47, 0), new Integer(84)); //#KP_Divide
	  spa_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(99)); //#KP_Delete
	  spa_MAPPING.put(new KeyIdentifier(110, 46, 0), new Integer(99)); //#KP_Delete
	  spa_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(86)); //#KP_Subtract
	  spa_MAPPING.put(new KeyIdentifier(109, 45, 0), new Integer(86)); //#KP_Subtract
	  spa_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(87)); //#KP_Add
	  spa_MAPPING.put(new KeyIdentifier(107, 43, 0), new Integer(87)); //#KP_Add
	  spa_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(85)); //#KP_Multiply
	  spa_MAPPING.put(new KeyIdentifier(106, 42, 0), new Integer(85)); //#KP_Multiply
	  spa_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(97)); //#KP_Prior
	  spa_MAPPING.put(new KeyIdentifier(105, 57, 0), new Integer(97)); //#KP_Prior
	  spa_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(96)); //#KP_Up
	  spa_MAPPING.put(new KeyIdentifier(104, 56, 0), new Integer(96)); //#KP_Up
	  spa_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(95)); //#KP_Home
	  spa_MAPPING.put(new KeyIdentifier(103, 55, 0), new Integer(95)); //#KP_Home
	  spa_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(94)); //#KP_Right
	  spa_MAPPING.put(new KeyIdentifier(102, 54, 0), new Integer(94)); //#KP_Right
	  spa_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(93)); //#KP_Begin
	  spa_MAPPING.put(new KeyIdentifier(101, 53, 0), new Integer(93)); //#KP_Begin
	  spa_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(92)); //#KP_Left
	  spa_MAPPING.put(new KeyIdentifier(100, 52, 0), new Integer(92)); //#KP_Left
	  spa_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(91)); //#KP_Next
	  spa_MAPPING.put(new KeyIdentifier(99, 51, 0), new Integer(91)); //#KP_Next
	  spa_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(90)); //#KP_Down
	  spa_MAPPING.put(new KeyIdentifier(98, 50, 0), new Integer(90)); //#KP_Down
	  spa_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(89)); //#KP_End
	  spa_MAPPING.put(new KeyIdentifier(97, 49, 0), new Integer(89)); //#KP_End
	  spa_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(98)); //#KP_Insert
	  spa_MAPPING.put(new KeyIdentifier(96, 48, 0), new Integer(98)); //#KP_Insert
	  // 91 with middle number 91 gives 47, the same as the 128 row above.
	  spa_MAPPING.put(new KeyIdentifier(91, 91, 1), new Integer(47)); //#bracketleft
	  // Letters have one lowercase row each, with the same results as ita and eng: z gives 29 and
	  // y gives 28.
	  spa_MAPPING.put(new KeyIdentifier(90, 122, 1), new Integer(29)); //#z
	  spa_MAPPING.put(new KeyIdentifier(89, 121, 1), new Integer(28)); //#y
	  spa_MAPPING.put(new KeyIdentifier(88, 120, 1), new Integer(27)); //#x
	  spa_MAPPING.put(new KeyIdentifier(87, 119, 1), new Integer(26)); //#w
	  spa_MAPPING.put(new KeyIdentifier(86, 118, 1), new Integer(25)); //#v
	  spa_MAPPING.put(new KeyIdentifier(85, 117, 1), new Integer(24)); //#u
	  spa_MAPPING.put(new KeyIdentifier(84, 116, 1), new Integer(23)); //#t
	  spa_MAPPING.put(new KeyIdentifier(83, 115, 1), new Integer(22)); //#s
	  spa_MAPPING.put(new KeyIdentifier(82, 114, 1), new Integer(21)); //#r
	  spa_MAPPING.put(new KeyIdentifier(81, 113, 1), new Integer(20)); //#q
	  spa_MAPPING.put(new KeyIdentifier(80, 112, 1), new Integer(19)); //#p
	  spa_MAPPING.put(new KeyIdentifier(79, 111, 1), new Integer(18)); //#o
	  spa_MAPPING.put(new KeyIdentifier(78, 110, 1), new Integer(17)); //#n
	  spa_MAPPING.put(new KeyIdentifier(77, 109, 1), new Integer(16)); //#m
	  spa_MAPPING.put(new KeyIdentifier(76, 108, 1), new Integer(15)); //#l
	  spa_MAPPING.put(new KeyIdentifier(75, 107, 1), new Integer(14)); //#k
	  spa_MAPPING.put(new KeyIdentifier(74, 106, 1), new Integer(13)); //#j
	  spa_MAPPING.put(new KeyIdentifier(73, 105, 1), new Integer(12)); //#i
	  spa_MAPPING.put(new KeyIdentifier(72, 104, 1), new Integer(11)); //#h
	  spa_MAPPING.put(new KeyIdentifier(71, 103, 1), new Integer(10)); //#g
	  spa_MAPPING.put(new KeyIdentifier(70, 102, 1), new Integer(9)); //#f
	  spa_MAPPING.put(new KeyIdentifier(69, 101, 1), new Integer(8)); //#e
	  spa_MAPPING.put(new KeyIdentifier(68, 100, 1), new Integer(7)); //#d
	  spa_MAPPING.put(new KeyIdentifier(67, 99, 1), new Integer(6)); //#c
	  spa_MAPPING.put(new KeyIdentifier(66, 98, 1), new Integer(5)); //#b
	  spa_MAPPING.put(new KeyIdentifier(65, 97, 1), new Integer(4)); //#a
	  spa_MAPPING.put(new KeyIdentifier(61, 45, 4), new Integer(86));
	  // Digits have one row each, middle equal to the first, giving the first number minus 19 for
	  // 1 to 9 and 39 for 0.
	  spa_MAPPING.put(new KeyIdentifier(57, 57, 1), new Integer(38)); //#9
	  spa_MAPPING.put(new KeyIdentifier(56, 56, 1), new Integer(37)); //#8
	  spa_MAPPING.put(new KeyIdentifier(55, 55, 1), new Integer(36)); //#7
	  spa_MAPPING.put(new KeyIdentifier(54, 54, 1), new Integer(35)); //#6
	  spa_MAPPING.put(new KeyIdentifier(53, 53, 1), new Integer(34)); //#5
	  spa_MAPPING.put(new KeyIdentifier(52, 52, 1), new Integer(33)); //#4
	  spa_MAPPING.put(new KeyIdentifier(51, 51, 1), new Integer(32)); //#3
	  spa_MAPPING.put(new KeyIdentifier(50, 50, 1), new Integer(31)); //#2
	  spa_MAPPING.put(new KeyIdentifier(49, 49, 1), new Integer(30)); //#1
	  spa_MAPPING.put(new KeyIdentifier(48, 48, 1), new Integer(39)); //#0
	  spa_MAPPING.put(new KeyIdentifier(46, 46, 1), new Integer(55)); //#period
	  spa_MAPPING.put(new KeyIdentifier(45, 45, 1), new Integer(56)); //#minus
	  spa_MAPPING.put(new KeyIdentifier(44, 44, 1), new Integer(54)); //#comma
	  // 37 to 40 have only form 1, while 33 to 36 also have form 4, matching the German layout of
	  // these rows.
	  spa_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(81));
	  spa_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(79));
	  spa_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(82));
	  spa_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(80));
	  spa_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(95));
	  spa_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(74));
	  spa_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(89));
	  spa_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(77));
	  spa_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(91));
	  spa_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(78));
	  spa_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(97));
	  spa_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(75));
	  // Space in form 4 has 65408 in the middle, so (32, 32, 4), which ita, deu and eng use,
	  // doesn't match here, while (32, 65408, 4) gives 93.
	  spa_MAPPING.put(new KeyIdentifier(32, 65408, 4), new Integer(93)); //#space
	  spa_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(44)); //#space
	  spa_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(41)); //#Escape
	  spa_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(57));
	  spa_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(72));
	  spa_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(230)); //#Alt_R
	  spa_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(226));
	  spa_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(226));
	  // The Control_R row gives 224, the same as the form 2 and form 0 rows, so its result can't
	  // be told apart from theirs in this table; ita, deu and fra give 228.
	  spa_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(224)); //#Control_R
	  spa_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(224));
	  spa_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(224));
	  spa_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(229)); //#Shift_R
	  spa_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(225));
	  spa_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(225));
	  spa_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(88)); //#Return
	  spa_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(40)); //#Return
	  spa_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(43)); //#Tab
	  spa_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(42)); //#BackSpace
	  spa_MAPPING.put(new KeyIdentifier(3, 0, 1), new Integer(120));
	  // Character rows list both cases and share results: 241 and 209 give 51; 231, 199 and 125
	  // give 50; 186, 170 and 92 give 53.
	  spa_MAPPING.put(new KeyIdentifier(0, 241, 0), new Integer(51)); //#ntilde
	  spa_MAPPING.put(new KeyIdentifier(0, 231, 0), new Integer(50)); //#ccedilla
	  spa_MAPPING.put(new KeyIdentifier(0, 209, 0), new Integer(51)); //#Ntilde
	  spa_MAPPING.put(new KeyIdentifier(0, 199, 0), new Integer(50)); //#Ccedilla
	  spa_MAPPING.put(new KeyIdentifier(0, 186, 0), new Integer(53)); //#masculine
	  spa_MAPPING.put(new KeyIdentifier(0, 170, 0), new Integer(53)); //#ordfeminine
	  spa_MAPPING.put(new KeyIdentifier(0, 125, 0), new Integer(50)); //#braceright
	  spa_MAPPING.put(new KeyIdentifier(0, 92, 0), new Integer(53)); //#backslash
	}

	/**
	 * This table has one row per letter, some with the uppercase code in the middle (Z 90, A 65)
	 * and some with the lowercase code (x 120, s 115), so each letter matches only with that one
	 * middle number. It has no rows with first numbers 48 to 57, and the digits 0, 2, 7 and 9
	 * appear only as character rows at the end.
	 */
	static final HashMap fra_MAPPING = new HashMap();
	static final Object[][] fra_CHAR_MAPPING = {};
	static 
	{
		// French keyboard layout
	  fra_MAPPING.put(new KeyIdentifier(65489, 65535, 1), new Integer(123));
	  fra_MAPPING.put(new KeyIdentifier(65488, 65535, 1), new Integer(126));
	  fra_MAPPING.put(new KeyIdentifier(65487, 65535, 1), new Integer(125));
	  fra_MAPPING.put(new KeyIdentifier(65485, 65535, 1), new Integer(124));
	  fra_MAPPING.put(new KeyIdentifier(65483, 65535, 1), new Integer(122));
	  fra_MAPPING.put(new KeyIdentifier(65482, 65535, 1), new Integer(118));
	  fra_MAPPING.put(new KeyIdentifier(65481, 65535, 1), new Integer(121));
	  fra_MAPPING.put(new KeyIdentifier(65406, 65535, 1), new Integer(230));
	  fra_MAPPING.put(new KeyIdentifier(65312, 65535, 1), new Integer(101)); //#Multi_key
	  // 523, 522, 519, 517, 515 and 513 give 37, 45, 34, 56, 48 and 55; none of these first
	  // numbers appear in another table.
	  fra_MAPPING.put(new KeyIdentifier(523, 95, 1), new Integer(37)); //#underscore
	  fra_MAPPING.put(new KeyIdentifier(522, 41, 1), new Integer(45)); //#parenright
	  fra_MAPPING.put(new KeyIdentifier(519, 40, 1), new Integer(34)); //#parenleft
	  fra_MAPPING.put(new KeyIdentifier(517, 33, 1), new Integer(56)); //#exclam
	  fra_MAPPING.put(new KeyIdentifier(515, 163, 1), new Integer(48)); //#sterling
	  fra_MAPPING.put(new KeyIdentifier(513, 58, 1), new Integer(55)); //#colon
	  fra_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(94));
	  // The form 0 rows for 224 to 227 carry 0 in the middle, not 65535 as in spa, so (227, 65535,
	  // 0) matches in spa but not here, while (227, 0, 0) gives 94.
	  fra_MAPPING.put(new KeyIdentifier(227, 0, 0), new Integer(94));
	  fra_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(92));
	  fra_MAPPING.put(new KeyIdentifier(226, 0, 0), new Integer(92));
	  fra_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(90));
	  fra_MAPPING.put(new KeyIdentifier(225, 0, 0), new Integer(90));
	  fra_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(96));
	  fra_MAPPING.put(new KeyIdentifier(224, 0, 0), new Integer(96));
	  // 222 with 39 gives 33 here, against 45 in ita and spa and 52 in eng.
	  fra_MAPPING.put(new KeyIdentifier(222, 39, 1), new Integer(33)); //#apostrophe
	  fra_MAPPING.put(new KeyIdentifier(157, 65535, 3), new Integer(231));
	  fra_MAPPING.put(new KeyIdentifier(157, 65535, 2), new Integer(227));
	  fra_MAPPING.put(new KeyIdentifier(157, 65535, 0), new Integer(227));
	  fra_MAPPING.put(new KeyIdentifier(156, 65535, 1), new Integer(117));
	  fra_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(98));
	  fra_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(73));
	  fra_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(70));
	  fra_MAPPING.put(new KeyIdentifier(153, 60, 1), new Integer(100));
	  // 152, 151 and 150 give 32, 50 and 30; only this table lists these first numbers.
	  fra_MAPPING.put(new KeyIdentifier(152, 34, 1), new Integer(32)); //#quotedbl
	  fra_MAPPING.put(new KeyIdentifier(151, 181, 1), new Integer(50)); //#mu
	  fra_MAPPING.put(new KeyIdentifier(150, 38, 1), new Integer(30)); //#ampersand
	  fra_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(71)); //#Scroll_Lock
	  fra_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(83));
	  fra_MAPPING.put(new KeyIdentifier(144, 65535, 0), new Integer(83));
	  // 130 gives 47 here and 53 in deu.
	  fra_MAPPING.put(new KeyIdentifier(130, 65535, 1), new Integer(47));
	  fra_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(99)); //#Delete
	  fra_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(76)); //#Delete
	  fra_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(69)); //#F12
	  fra_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(68)); //#F11
	  fra_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(67)); //#F10
	  fra_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(66)); //#F9
	  fra_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65)); //#F8
	  fra_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(64)); //#F7
	  fra_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(63)); //#F6
	  fra_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(62)); //#F5
	  fra_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(61)); //#F4
	  fra_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(60)); //#F3
	  fra_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(59)); //#F2
	  fra_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(58)); //#F1
	  fra_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(84)); //#KP_Divide
	  // Each keypad form 0 row carries 0 in the middle, while its form 4 partner carries the first
	  // number minus 64 for operators and minus 48 for 96 to 105; both rows of a pair give the
	  // same result.
	  fra_MAPPING.put(new KeyIdentifier(111, 0, 0), new Integer(84)); //#KP_Divide
	  fra_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(99)); //#KP_Delete
	  fra_MAPPING.put(new KeyIdentifier(110, 0, 0), new Integer(99)); //#KP_Delete
	  fra_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(86)); //#KP_Subtract
	  fra_MAPPING.put(new KeyIdentifier(109, 0, 0), new Integer(86)); //#KP_Subtract
	  fra_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(87)); //#KP_Add
	  fra_MAPPING.put(new KeyIdentifier(107, 0, 0), new Integer(87)); //#KP_Add
	  fra_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(85)); //#KP_Multiply
	  fra_MAPPING.put(new KeyIdentifier(106, 0, 0), new Integer(85)); //#KP_Multiply
	  fra_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(97)); //#KP_Prior
	  fra_MAPPING.put(new KeyIdentifier(105, 0, 0), new Integer(97)); //#KP_Prior
	  fra_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(96)); //#KP_Up
	  fra_MAPPING.put(new KeyIdentifier(104, 0, 0), new Integer(96)); //#KP_Up
	  fra_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(95)); //#KP_Home
	  fra_MAPPING.put(new KeyIdentifier(103, 0, 0), new Integer(95)); //#KP_Home
	  fra_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(94)); //#KP_Right
	  fra_MAPPING.put(new KeyIdentifier(102, 0, 0), new Integer(94)); //#KP_Right
	  fra_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(93)); //#KP_Begin
	  fra_MAPPING.put(new KeyIdentifier(101, 0, 0), new Integer(93)); //#KP_Begin
	  fra_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(92)); //#KP_Left
	  fra_MAPPING.put(new KeyIdentifier(100, 0, 0), new Integer(92)); //#KP_Left
	  fra_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(91)); //#KP_Next
	  fra_MAPPING.put(new KeyIdentifier(99, 0, 0), new Integer(91)); //#KP_Next
	  fra_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(90)); //#KP_Down
	  fra_MAPPING.put(new KeyIdentifier(98, 0, 0), new Integer(90)); //#KP_Down
	  fra_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(89)); //#KP_End
	  fra_MAPPING.put(new KeyIdentifier(97, 0, 0), new Integer(89)); //#KP_End
	  fra_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(98)); //#KP_Insert
	  fra_MAPPING.put(new KeyIdentifier(96, 0, 0), new Integer(98)); //#KP_Insert
	  // Relative to eng, Z and W swap results (Z gives 26, W gives 29), as do A and Q (A gives 20,
	  // Q gives 4), and the m row gives 51, the result eng gives its semicolon rows.
	  fra_MAPPING.put(new KeyIdentifier(90, 90, 1), new Integer(26)); //#Z
	  fra_MAPPING.put(new KeyIdentifier(89, 89, 1), new Integer(28)); //#Y
	  fra_MAPPING.put(new KeyIdentifier(88, 120, 1), new Integer(27)); //#x
	  fra_MAPPING.put(new KeyIdentifier(87, 119, 1), new Integer(29)); //#w
	  fra_MAPPING.put(new KeyIdentifier(86, 118, 1), new Integer(25)); //#v
	  fra_MAPPING.put(new KeyIdentifier(85, 85, 1), new Integer(24)); //#U
	  fra_MAPPING.put(new KeyIdentifier(84, 84, 1), new Integer(23)); //#T
	  fra_MAPPING.put(new KeyIdentifier(83, 115, 1), new Integer(22)); //#s
	  fra_MAPPING.put(new KeyIdentifier(82, 82, 1), new Integer(21)); //#R
	  fra_MAPPING.put(new KeyIdentifier(81, 81, 1), new Integer(4)); //#Q
	  fra_MAPPING.put(new KeyIdentifier(80, 80, 1), new Integer(19)); //#P
	  fra_MAPPING.put(new KeyIdentifier(79, 79, 1), new Integer(18)); //#O
	  fra_MAPPING.put(new KeyIdentifier(78, 110, 1), new Integer(17)); //#n
	  fra_MAPPING.put(new KeyIdentifier(77, 109, 1), new Integer(51)); //#m
	  fra_MAPPING.put(new KeyIdentifier(76, 108, 1), new Integer(15)); //#l
	  fra_MAPPING.put(new KeyIdentifier(75, 107, 1), new Integer(14)); //#k
	  fra_MAPPING.put(new KeyIdentifier(74, 106, 1), new Integer(13)); //#j
	  fra_MAPPING.put(new KeyIdentifier(73, 73, 1), new Integer(12)); //#I
	  fra_MAPPING.put(new KeyIdentifier(72, 104, 1), new Integer(11)); //#h
	  fra_MAPPING.put(new KeyIdentifier(71, 103, 1), new Integer(10)); //#g
	  fra_MAPPING.put(new KeyIdentifier(70, 102, 1), new Integer(9)); //#f
	  fra_MAPPING.put(new KeyIdentifier(69, 69, 1), new Integer(8)); //#E
	  fra_MAPPING.put(new KeyIdentifier(68, 100, 1), new Integer(7)); //#d
	  fra_MAPPING.put(new KeyIdentifier(67, 99, 1), new Integer(6)); //#c
	  fra_MAPPING.put(new KeyIdentifier(66, 98, 1), new Integer(5)); //#b
	  fra_MAPPING.put(new KeyIdentifier(65, 65, 1), new Integer(20)); //#A
	  // 61 with middle number 61 gives 46 as in eng, and the form 4 row with middle number 45
	  // gives 86 as in the other tables.
	  fra_MAPPING.put(new KeyIdentifier(61, 61, 1), new Integer(46)); //#equal
	  fra_MAPPING.put(new KeyIdentifier(61, 45, 4), new Integer(86));
	  // Semicolon gives 54, the result eng gives comma; minus gives 35; comma gives 16, the result
	  // eng gives M.
	  fra_MAPPING.put(new KeyIdentifier(59, 59, 1), new Integer(54)); //#semicolon
	  fra_MAPPING.put(new KeyIdentifier(45, 45, 1), new Integer(35)); //#minus
	  fra_MAPPING.put(new KeyIdentifier(44, 44, 1), new Integer(16)); //#comma
	  fra_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(81));
	  fra_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(79));
	  fra_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(82));
	  fra_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(80));
	  fra_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(95));
	  fra_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(74));
	  fra_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(89));
	  fra_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(77));
	  fra_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(91));
	  fra_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(78));
	  fra_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(97));
	  fra_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(75));
	  // Space in form 1 gives 44; its form 4 row below carries 0 in the middle and gives 93.
	  fra_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(44)); //#space
	  fra_MAPPING.put(new KeyIdentifier(32, 0, 4), new Integer(93)); //#space
	  fra_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(41)); //#Escape
	  fra_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(57));
	  fra_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(72));
	  fra_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(230)); //#Alt_R
	  fra_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(226));
	  fra_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(226));
	  // Control_R gives 228, four above forms 2 and 0, as in ita and deu.
	  fra_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(228)); //#Control_R
	  fra_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(224));
	  fra_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(224));
	  fra_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(229)); //#Shift_R
	  fra_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(225));
	  fra_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(225));
	  fra_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(88)); //#Return
	  fra_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(40)); //#Return
	  fra_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(43)); //#Tab
	  fra_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(42)); //#BackSpace
	  fra_MAPPING.put(new KeyIdentifier(3, 0, 1), new Integer(120));
	  // Character rows pair accented characters with digits and symbols: 249 and 37 give 52; 233,
	  // 126 and 50 give 31; 232, 96 and 55 give 36; 231, 94 and 57 give 38; 224, 64 and 48 give
	  // 39; 178 alone gives 53.
	  fra_MAPPING.put(new KeyIdentifier(0, 249, 0), new Integer(52)); //#ugrave
	  fra_MAPPING.put(new KeyIdentifier(0, 233, 0), new Integer(31)); //#eacute
	  fra_MAPPING.put(new KeyIdentifier(0, 232, 0), new Integer(36)); //#egrave
	  fra_MAPPING.put(new KeyIdentifier(0, 231, 0), new Integer(38)); //#ccedilla
	  fra_MAPPING.put(new KeyIdentifier(0, 224, 0), new Integer(39)); //#agrave
	  fra_MAPPING.put(new KeyIdentifier(0, 178, 0), new Integer(53)); //#twosuperior
	  fra_MAPPING.put(new KeyIdentifier(0, 126, 0), new Integer(31)); //#asciitilde
	  fra_MAPPING.put(new KeyIdentifier(0, 96, 0), new Integer(36)); //#grave
	  fra_MAPPING.put(new KeyIdentifier(0, 94, 0), new Integer(38)); //#asciicircum
	  fra_MAPPING.put(new KeyIdentifier(0, 64, 0), new Integer(39)); //#at
	  fra_MAPPING.put(new KeyIdentifier(0, 57, 0), new Integer(38)); //#9
	  fra_MAPPING.put(new KeyIdentifier(0, 55, 0), new Integer(36)); //#7
	  fra_MAPPING.put(new KeyIdentifier(0, 50, 0), new Integer(31)); //#2
	  fra_MAPPING.put(new KeyIdentifier(0, 48, 0), new Integer(39)); //#0
	  fra_MAPPING.put(new KeyIdentifier(0, 37, 0), new Integer(52)); //#percent
	}

	/**
	 * Letters here have both a lowercase and an uppercase row but no first-minus-64 row, and no
	 * row has first number 0, so character-only triples match nothing in this table.
	 */
	static final HashMap eng_MAPPING = new HashMap();
	static final Object[][] eng_CHAR_MAPPING = {};
	static 
	{
		// English keyboard layout
	  eng_MAPPING.put(new KeyIdentifier(65489, 65535, 1), new Integer(123));
	  eng_MAPPING.put(new KeyIdentifier(65488, 65535, 1), new Integer(126));
	  eng_MAPPING.put(new KeyIdentifier(65487, 65535, 1), new Integer(125));
	  eng_MAPPING.put(new KeyIdentifier(65485, 65535, 1), new Integer(124));
	  eng_MAPPING.put(new KeyIdentifier(65483, 65535, 1), new Integer(122));
	  eng_MAPPING.put(new KeyIdentifier(65482, 65535, 1), new Integer(118));
	  eng_MAPPING.put(new KeyIdentifier(65481, 65535, 1), new Integer(121));
	  eng_MAPPING.put(new KeyIdentifier(65406, 65535, 1), new Integer(230));
	  eng_MAPPING.put(new KeyIdentifier(65312, 65535, 1), new Integer(101)); //#Multi_key
	  // 224 to 227 appear only in form 4, with the same results as in ita and deu.
	  eng_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(94));
	  eng_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(92));
	  eng_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(90));
	  eng_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(96));
	  // 222 with 39 and 34 gives 52; 192 with 126 and 96 gives 53, and 192 is a first number found
	  // only in this table.
	  eng_MAPPING.put(new KeyIdentifier(222, 39, 1), new Integer(52)); //#apostrophe
	  eng_MAPPING.put(new KeyIdentifier(222, 34, 1), new Integer(52)); //#apostrophe
	  eng_MAPPING.put(new KeyIdentifier(192, 126, 1), new Integer(53)); //#grave
	  eng_MAPPING.put(new KeyIdentifier(192, 96, 1), new Integer(53)); //#grave
	  eng_MAPPING.put(new KeyIdentifier(157, 65535, 3), new Integer(231));
	  eng_MAPPING.put(new KeyIdentifier(157, 65535, 2), new Integer(227));
	  eng_MAPPING.put(new KeyIdentifier(157, 65535, 0), new Integer(227));
	  eng_MAPPING.put(new KeyIdentifier(156, 65535, 1), new Integer(117));
	  eng_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(98));
	  eng_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(73));
	  eng_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(70));
	  // There is no 153 row here, unlike the other four small-value tables, so (153, 60, 1)
	  // returns null from this map.
	  eng_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(71)); //#Scroll_Lock
	  eng_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(83));
	  eng_MAPPING.put(new KeyIdentifier(144, 65535, 0), new Integer(83));
	  eng_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(99)); //#Delete
	  eng_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(76)); //#Delete
	  eng_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(69)); //#F12
	  eng_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(68)); //#F11
	  eng_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(67)); //#F10
	  eng_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(66)); //#F9
	  eng_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65)); //#F8
	  eng_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(64)); //#F7
	  eng_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(63)); //#F6
	  eng_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(62)); //#F5
	  eng_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(61)); //#F4
	  eng_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(60)); //#F3
	  eng_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(59)); //#F2
	  eng_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(58)); //#F1
	  eng_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(84)); //#KP_Divide
	  eng_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(99)); //#KP_Delete
	  eng_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(86)); //#KP_Subtract
	  eng_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(87)); //#KP_Add
	  eng_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(85)); //#KP_Multiply
	  eng_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(97)); //#KP_Prior
	  eng_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(96)); //#KP_Up
	  eng_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(95)); //#KP_Home
	  eng_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(94)); //#KP_Right
	  eng_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(93)); //#KP_Begin
	  eng_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(92)); //#KP_Left
	  eng_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(91)); //#KP_Next
	  eng_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(90)); //#KP_Down
	  eng_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(89)); //#KP_End
	  eng_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(98)); //#KP_Insert
	  // 93 with 126, 125 and 93 gives 48, the result ita, deu and spa give their 521 rows; 92 with
	  // 124 and 92 gives 49, and 91 with 123 and 91 gives 47.
	  eng_MAPPING.put(new KeyIdentifier(93, 126, 1), new Integer(48)); //#bracketright
	  eng_MAPPING.put(new KeyIdentifier(93, 125, 1), new Integer(48)); //#bracketright
	  eng_MAPPING.put(new KeyIdentifier(93, 93, 1), new Integer(48)); //#bracketright
	  eng_MAPPING.put(new KeyIdentifier(92, 124, 1), new Integer(49)); //#backslash
	  eng_MAPPING.put(new KeyIdentifier(92, 92, 1), new Integer(49)); //#backslash
	  eng_MAPPING.put(new KeyIdentifier(91, 123, 1), new Integer(47)); //#bracketleft
	  eng_MAPPING.put(new KeyIdentifier(91, 91, 1), new Integer(47)); //#bracketleft
	  // Letter results follow the first-minus-61 rule, as in ita: z and Z give 29, a and A give 4.
	  eng_MAPPING.put(new KeyIdentifier(90, 122, 1), new Integer(29)); //#z
	  eng_MAPPING.put(new KeyIdentifier(90, 90, 1), new Integer(29)); //#Z
	  eng_MAPPING.put(new KeyIdentifier(89, 121, 1), new Integer(28)); //#y
	  eng_MAPPING.put(new KeyIdentifier(89, 89, 1), new Integer(28)); //#Y
	  eng_MAPPING.put(new KeyIdentifier(88, 120, 1), new Integer(27)); //#x
	  eng_MAPPING.put(new KeyIdentifier(88, 88, 1), new Integer(27)); //#X
	  eng_MAPPING.put(new KeyIdentifier(87, 119, 1), new Integer(26)); //#w
	  eng_MAPPING.put(new KeyIdentifier(87, 87, 1), new Integer(26)); //#W
	  eng_MAPPING.put(new KeyIdentifier(86, 118, 1), new Integer(25)); //#v
	  eng_MAPPING.put(new KeyIdentifier(86, 86, 1), new Integer(25)); //#V
	  eng_MAPPING.put(new KeyIdentifier(85, 117, 1), new Integer(24)); //#u
	  eng_MAPPING.put(new KeyIdentifier(85, 85, 1), new Integer(24)); //#U
	  eng_MAPPING.put(new KeyIdentifier(84, 116, 1), new Integer(23)); //#t
	  eng_MAPPING.put(new KeyIdentifier(84, 84, 1), new Integer(23)); //#T
	  eng_MAPPING.put(new KeyIdentifier(83, 115, 1), new Integer(22)); //#s
	  eng_MAPPING.put(new KeyIdentifier(83, 83, 1), new Integer(22)); //#S
	  eng_MAPPING.put(new KeyIdentifier(82, 114, 1), new Integer(21)); //#r
	  eng_MAPPING.put(new KeyIdentifier(82, 82, 1), new Integer(21)); //#R
	  eng_MAPPING.put(new KeyIdentifier(81, 113, 1), new Integer(20)); //#q
	  eng_MAPPING.put(new KeyIdentifier(81, 81, 1), new Integer(20)); //#Q
	  eng_MAPPING.put(new KeyIdentifier(80, 112, 1), new Integer(19)); //#p
	  eng_MAPPING.put(new KeyIdentifier(80, 80, 1), new Integer(19)); //#P
	  eng_MAPPING.put(new KeyIdentifier(79, 111, 1), new Integer(18)); //#o
	  eng_MAPPING.put(new KeyIdentifier(79, 79, 1), new Integer(18)); //#O
	  eng_MAPPING.put(new KeyIdentifier(78, 110, 1), new Integer(17)); //#n
	  eng_MAPPING.put(new KeyIdentifier(78, 78, 1), new Integer(17)); //#N
	  eng_MAPPING.put(new KeyIdentifier(77, 109, 1), new Integer(16)); //#m
	  eng_MAPPING.put(new KeyIdentifier(77, 77, 1), new Integer(16)); //#M
	  eng_MAPPING.put(new KeyIdentifier(76, 108, 1), new Integer(15)); //#l
	  eng_MAPPING.put(new KeyIdentifier(76, 76, 1), new Integer(15)); //#L
	  eng_MAPPING.put(new KeyIdentifier(75, 107, 1), new Integer(14)); //#k
	  eng_MAPPING.put(new KeyIdentifier(75, 75, 1), new Integer(14)); //#K
	  eng_MAPPING.put(new KeyIdentifier(74, 106, 1), new Integer(13)); //#j
	  eng_MAPPING.put(new KeyIdentifier(74, 74, 1), new Integer(13)); //#J
	  eng_MAPPING.put(new KeyIdentifier(73, 105, 1), new Integer(12)); //#i
	  eng_MAPPING.put(new KeyIdentifier(73, 73, 1), new Integer(12)); //#I
	  eng_MAPPING.put(new KeyIdentifier(72, 104, 1), new Integer(11)); //#h
	  eng_MAPPING.put(new KeyIdentifier(72, 72, 1), new Integer(11)); //#H
	  eng_MAPPING.put(new KeyIdentifier(71, 103, 1), new Integer(10)); //#g
	  eng_MAPPING.put(new KeyIdentifier(71, 71, 1), new Integer(10)); //#G
	  eng_MAPPING.put(new KeyIdentifier(70, 102, 1), new Integer(9)); //#f
	  eng_MAPPING.put(new KeyIdentifier(70, 70, 1), new Integer(9)); //#F
	  // The E group again has a 164 row alongside its 101 and 69 rows, all giving 8.
	  eng_MAPPING.put(new KeyIdentifier(69, 164, 1), new Integer(8));
	  eng_MAPPING.put(new KeyIdentifier(69, 101, 1), new Integer(8)); //#e
	  eng_MAPPING.put(new KeyIdentifier(69, 69, 1), new Integer(8)); //#E
	  eng_MAPPING.put(new KeyIdentifier(68, 100, 1), new Integer(7)); //#d
	  eng_MAPPING.put(new KeyIdentifier(68, 68, 1), new Integer(7)); //#D
	  eng_MAPPING.put(new KeyIdentifier(67, 99, 1), new Integer(6)); //#c
	  eng_MAPPING.put(new KeyIdentifier(67, 67, 1), new Integer(6)); //#C
	  eng_MAPPING.put(new KeyIdentifier(66, 98, 1), new Integer(5)); //#b
	  eng_MAPPING.put(new KeyIdentifier(66, 66, 1), new Integer(5)); //#B
	  eng_MAPPING.put(new KeyIdentifier(65, 97, 1), new Integer(4)); //#a
	  eng_MAPPING.put(new KeyIdentifier(65, 65, 1), new Integer(4)); //#A
	  // 61 with 61 and 43 gives 46, while (61, 45, 4) gives 86, so the third number separates the
	  // two results for first number 61.
	  eng_MAPPING.put(new KeyIdentifier(61, 61, 1), new Integer(46)); //#equal
	  eng_MAPPING.put(new KeyIdentifier(61, 45, 4), new Integer(86));
	  eng_MAPPING.put(new KeyIdentifier(61, 43, 1), new Integer(46)); //#equal
	  // 59 with 59 and 58 gives 51, the result fra gives its m row.
	  eng_MAPPING.put(new KeyIdentifier(59, 59, 1), new Integer(51)); //#semicolon
	  eng_MAPPING.put(new KeyIdentifier(59, 58, 1), new Integer(51)); //#semicolon
	  // Each digit lists its own code and one other middle number, for example 9 with 40, 6 with
	  // 94 and 2 with 64; results are the first number minus 19 for 1 to 9 and 39 for 0.
	  eng_MAPPING.put(new KeyIdentifier(57, 57, 1), new Integer(38)); //#9
	  eng_MAPPING.put(new KeyIdentifier(57, 40, 1), new Integer(38)); //#9
	  eng_MAPPING.put(new KeyIdentifier(56, 56, 1), new Integer(37)); //#8
	  eng_MAPPING.put(new KeyIdentifier(56, 42, 1), new Integer(37)); //#8
	  eng_MAPPING.put(new KeyIdentifier(55, 55, 1), new Integer(36)); //#7
	  eng_MAPPING.put(new KeyIdentifier(55, 38, 1), new Integer(36)); //#7
	  eng_MAPPING.put(new KeyIdentifier(54, 94, 1), new Integer(35)); //#6
	  eng_MAPPING.put(new KeyIdentifier(54, 54, 1), new Integer(35)); //#6
	  eng_MAPPING.put(new KeyIdentifier(53, 53, 1), new Integer(34)); //#5
	  eng_MAPPING.put(new KeyIdentifier(53, 37, 1), new Integer(34)); //#5
	  eng_MAPPING.put(new KeyIdentifier(52, 52, 1), new Integer(33)); //#4
	  eng_MAPPING.put(new KeyIdentifier(52, 36, 1), new Integer(33)); //#4
	  eng_MAPPING.put(new KeyIdentifier(51, 51, 1), new Integer(32)); //#3
	  eng_MAPPING.put(new KeyIdentifier(51, 35, 1), new Integer(32)); //#3
	  eng_MAPPING.put(new KeyIdentifier(50, 64, 1), new Integer(31)); //#2
	  eng_MAPPING.put(new KeyIdentifier(50, 50, 1), new Integer(31)); //#2
	  eng_MAPPING.put(new KeyIdentifier(49, 49, 1), new Integer(30)); //#1
	  eng_MAPPING.put(new KeyIdentifier(49, 33, 1), new Integer(30)); //#1
	  eng_MAPPING.put(new KeyIdentifier(48, 48, 1), new Integer(39)); //#0
	  eng_MAPPING.put(new KeyIdentifier(48, 41, 1), new Integer(39)); //#0
	  // 47 with 63 and 47 gives 56, the result ita, deu and spa give minus.
	  eng_MAPPING.put(new KeyIdentifier(47, 63, 1), new Integer(56)); //#slash
	  eng_MAPPING.put(new KeyIdentifier(47, 47, 1), new Integer(56)); //#slash
	  // Period is listed with 65312, 62 and 46, all giving 55; 65312 is also the first number of
	  // the Multi_key row above.
	  eng_MAPPING.put(new KeyIdentifier(46, 65312, 1), new Integer(55)); //#period
	  eng_MAPPING.put(new KeyIdentifier(46, 62, 1), new Integer(55)); //#period
	  eng_MAPPING.put(new KeyIdentifier(46, 46, 1), new Integer(55)); //#period
	  // Minus with 95 and 45 gives 45 here, while ita, deu and spa give their minus rows 56.
	  eng_MAPPING.put(new KeyIdentifier(45, 95, 1), new Integer(45)); //#underscore
	  eng_MAPPING.put(new KeyIdentifier(45, 45, 1), new Integer(45)); //#minus
	  // Comma with 60 and 44 gives 54, the same result the other small-value tables give comma.
	  eng_MAPPING.put(new KeyIdentifier(44, 60, 1), new Integer(54)); //#comma
	  eng_MAPPING.put(new KeyIdentifier(44, 44, 1), new Integer(54)); //#comma
	  // 33 to 40 have both forms as in ita, with form 4 results equal to the KP_ rows, for example
	  // 40 gives 90 like KP_Down.
	  eng_MAPPING.put(new KeyIdentifier(40, 65535, 4), new Integer(90));
	  eng_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(81));
	  eng_MAPPING.put(new KeyIdentifier(39, 65535, 4), new Integer(94));
	  eng_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(79));
	  eng_MAPPING.put(new KeyIdentifier(38, 65535, 4), new Integer(96));
	  eng_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(82));
	  eng_MAPPING.put(new KeyIdentifier(37, 65535, 4), new Integer(92));
	  eng_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(80));
	  eng_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(95));
	  eng_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(74));
	  eng_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(89));
	  eng_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(77));
	  eng_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(91));
	  eng_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(78));
	  eng_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(97));
	  eng_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(75));
	  eng_MAPPING.put(new KeyIdentifier(32, 32, 4), new Integer(93)); //#space
	  eng_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(44)); //#space
	  eng_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(41)); //#Escape
	  eng_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(57));
	  eng_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(72));
	  eng_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(230)); //#Alt_R
	  eng_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(226));
	  eng_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(226));
	  // Control_R gives 224 here, the same as the form 2 and form 0 rows, as in spa.
	  eng_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(224)); //#Control_R
	  eng_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(224));
	  eng_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(224));
	  eng_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(229)); //#Shift_R
	  eng_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(225));
	  eng_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(225));
	  // 12 in form 4 gives 93, matching ita and the form 4 space row.
	  eng_MAPPING.put(new KeyIdentifier(12, 65535, 4), new Integer(93));
	  eng_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(88)); //#Return
	  eng_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(40)); //#Return
	  eng_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(43)); //#Tab
	  eng_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(42)); //#BackSpace
	  // (3, 0, 1) gives 120 here as in the other four small-value tables; this block ends without
	  // any character-only rows.
	  eng_MAPPING.put(new KeyIdentifier(3, 0, 1), new Integer(120));
	}		

	/**
	 * Results here run from 65027 up to 65535, except space, which gives 32. There are no rows for
	 * letters, digits, punctuation, 65481 to 65489, 156, 153 or (3, 0, 1), so HashMap.get returns
	 * null for those keys when the eng code is used.
	 */
	static final HashMap eng_keysym_MAPPING = new HashMap();
	static final Object[][] eng_keysym_CHAR_MAPPING = {};
	static 
	{
		// English keyboard layout, mapped to X keysyms
	  eng_keysym_MAPPING.put(new KeyIdentifier(155, 65535, 4), new Integer(65438));
	  // 155 in form 4 (the row above) gives 65438 and in form 1 gives 65379; 154 gives 65377.
	  eng_keysym_MAPPING.put(new KeyIdentifier(155, 65535, 1), new Integer(65379));
	  eng_keysym_MAPPING.put(new KeyIdentifier(154, 65535, 1), new Integer(65377));
	  // Scroll_Lock gives 65300, and 144 gives 65407 in both form 4 and form 0.
	  eng_keysym_MAPPING.put(new KeyIdentifier(145, 65535, 1), new Integer(65300)); //#Scroll_Lock
	  eng_keysym_MAPPING.put(new KeyIdentifier(144, 65535, 4), new Integer(65407));
	  eng_keysym_MAPPING.put(new KeyIdentifier(144, 65535, 0), new Integer(65407));
	  // Delete in form 4 gives 65439 and in form 1 gives 65535, the same number the keys use as
	  // the middle value on non-character rows.
	  eng_keysym_MAPPING.put(new KeyIdentifier(127, 127, 4), new Integer(65439)); //#Delete
	  eng_keysym_MAPPING.put(new KeyIdentifier(127, 127, 1), new Integer(65535)); //#Delete
	  // F-key results are the first number plus 65358: 123 + 65358 = 65481 and 112 + 65358 =
	  // 65470, keeping the one-per-key step of the other tables.
	  eng_keysym_MAPPING.put(new KeyIdentifier(123, 65535, 1), new Integer(65481)); //#F12
	  eng_keysym_MAPPING.put(new KeyIdentifier(122, 65535, 1), new Integer(65480)); //#F11
	  eng_keysym_MAPPING.put(new KeyIdentifier(121, 65535, 1), new Integer(65479)); //#F10
	  eng_keysym_MAPPING.put(new KeyIdentifier(120, 65535, 1), new Integer(65478)); //#F9
	  eng_keysym_MAPPING.put(new KeyIdentifier(119, 65535, 1), new Integer(65477)); //#F8
	  eng_keysym_MAPPING.put(new KeyIdentifier(118, 65535, 1), new Integer(65476)); //#F7
	  eng_keysym_MAPPING.put(new KeyIdentifier(117, 65535, 1), new Integer(65475)); //#F6
	  eng_keysym_MAPPING.put(new KeyIdentifier(116, 65535, 1), new Integer(65474)); //#F5
	  eng_keysym_MAPPING.put(new KeyIdentifier(115, 65535, 1), new Integer(65473)); //#F4
	  eng_keysym_MAPPING.put(new KeyIdentifier(114, 65535, 1), new Integer(65472)); //#F3
	  eng_keysym_MAPPING.put(new KeyIdentifier(113, 65535, 1), new Integer(65471)); //#F2
	  eng_keysym_MAPPING.put(new KeyIdentifier(112, 65535, 1), new Integer(65470)); //#F1
	  // Operator rows give the first number plus 65344 (111 gives 65455, 106 gives 65450), and 96
	  // to 105 give the first number plus 65360 (96 gives 65456, 105 gives 65465), so KP_Insert
	  // fits the run here, unlike in the other tables.
	  eng_keysym_MAPPING.put(new KeyIdentifier(111, 47, 4), new Integer(65455)); //#KP_Divide
	  eng_keysym_MAPPING.put(new KeyIdentifier(110, 46, 4), new Integer(65454)); //#KP_Delete
	  eng_keysym_MAPPING.put(new KeyIdentifier(109, 45, 4), new Integer(65453)); //#KP_Subtract
	  eng_keysym_MAPPING.put(new KeyIdentifier(107, 43, 4), new Integer(65451)); //#KP_Add
	  eng_keysym_MAPPING.put(new KeyIdentifier(106, 42, 4), new Integer(65450)); //#KP_Multiply
	  eng_keysym_MAPPING.put(new KeyIdentifier(105, 57, 4), new Integer(65465)); //#KP_Prior
	  eng_keysym_MAPPING.put(new KeyIdentifier(104, 56, 4), new Integer(65464)); //#KP_Up
	  eng_keysym_MAPPING.put(new KeyIdentifier(103, 55, 4), new Integer(65463)); //#KP_Home
	  eng_keysym_MAPPING.put(new KeyIdentifier(102, 54, 4), new Integer(65462)); //#KP_Right
	  eng_keysym_MAPPING.put(new KeyIdentifier(101, 53, 4), new Integer(65461)); //#KP_Begin
	  eng_keysym_MAPPING.put(new KeyIdentifier(100, 52, 4), new Integer(65460)); //#KP_Left
	  eng_keysym_MAPPING.put(new KeyIdentifier(99, 51, 4), new Integer(65459)); //#KP_Next
	  eng_keysym_MAPPING.put(new KeyIdentifier(98, 50, 4), new Integer(65458)); //#KP_Down
	  eng_keysym_MAPPING.put(new KeyIdentifier(97, 49, 4), new Integer(65457)); //#KP_End
	  eng_keysym_MAPPING.put(new KeyIdentifier(96, 48, 4), new Integer(65456)); //#KP_Insert
	  // For 36 to 40, form 4 gives the first number plus 65393 (40 gives 65433, 36 gives 65429).
	  eng_keysym_MAPPING.put(new KeyIdentifier(40, 65535, 4), new Integer(65433));
	  // Codes 224 to 227 with 4 share results with the arrow-key rows that use 4. For example, 225
	  // and 40 both give 65433.
	  eng_keysym_MAPPING.put(new KeyIdentifier(225, 65535, 4), new Integer(65433));
	  // For 36 to 40, form 1 gives the first number plus 65324 (40 gives 65364, 36 gives 65360).
	  eng_keysym_MAPPING.put(new KeyIdentifier(40, 65535, 1), new Integer(65364));
	  eng_keysym_MAPPING.put(new KeyIdentifier(39, 65535, 4), new Integer(65432));
	  eng_keysym_MAPPING.put(new KeyIdentifier(227, 65535, 4), new Integer(65432));
	  eng_keysym_MAPPING.put(new KeyIdentifier(39, 65535, 1), new Integer(65363));
	  eng_keysym_MAPPING.put(new KeyIdentifier(38, 65535, 4), new Integer(65431));
	  eng_keysym_MAPPING.put(new KeyIdentifier(224, 65535, 4), new Integer(65431));
	  eng_keysym_MAPPING.put(new KeyIdentifier(38, 65535, 1), new Integer(65362));
	  eng_keysym_MAPPING.put(new KeyIdentifier(37, 65535, 4), new Integer(65430));
	  eng_keysym_MAPPING.put(new KeyIdentifier(226, 65535, 4), new Integer(65430));
	  eng_keysym_MAPPING.put(new KeyIdentifier(37, 65535, 1), new Integer(65361));
	  eng_keysym_MAPPING.put(new KeyIdentifier(36, 65535, 4), new Integer(65429));
	  eng_keysym_MAPPING.put(new KeyIdentifier(36, 65535, 1), new Integer(65360));
	  // For 33 to 35, form 4 gives the first number plus 65401 (35 gives 65436) and form 1 the
	  // first number plus 65332 (35 gives 65367), so these three use different offsets from 36 to
	  // 40 in both forms.
	  eng_keysym_MAPPING.put(new KeyIdentifier(35, 65535, 4), new Integer(65436));
	  eng_keysym_MAPPING.put(new KeyIdentifier(35, 65535, 1), new Integer(65367));
	  eng_keysym_MAPPING.put(new KeyIdentifier(34, 65535, 4), new Integer(65435));
	  eng_keysym_MAPPING.put(new KeyIdentifier(34, 65535, 1), new Integer(65366));
	  eng_keysym_MAPPING.put(new KeyIdentifier(33, 65535, 4), new Integer(65434));
	  eng_keysym_MAPPING.put(new KeyIdentifier(33, 65535, 1), new Integer(65365));
	  // Space gives 32 in both forms; the other tables give space 44 in form 1 and 93 in form 4.
	  eng_keysym_MAPPING.put(new KeyIdentifier(32, 32, 4), new Integer(32)); //#space
	  eng_keysym_MAPPING.put(new KeyIdentifier(32, 32, 1), new Integer(32)); //#space
	  // Escape gives 65307, then 20 gives 65509 and 19 gives 65299, each in form 1 only.
	  eng_keysym_MAPPING.put(new KeyIdentifier(27, 27, 1), new Integer(65307)); //#Escape
	  eng_keysym_MAPPING.put(new KeyIdentifier(20, 65535, 1), new Integer(65509));
	  eng_keysym_MAPPING.put(new KeyIdentifier(19, 65535, 1), new Integer(65299));
	  // Alt in form 3 gives 65027 and in forms 2 and 0 gives 65513, so the form 3 result here
	  // isn't four above the others as it is in the small-value tables.
	  eng_keysym_MAPPING.put(new KeyIdentifier(18, 65535, 3), new Integer(65027)); //#Alt_R
	  eng_keysym_MAPPING.put(new KeyIdentifier(18, 65535, 2), new Integer(65513));
	  eng_keysym_MAPPING.put(new KeyIdentifier(18, 65535, 0), new Integer(65513));
	  eng_keysym_MAPPING.put(new KeyIdentifier(17, 65535, 3), new Integer(65508)); //#Control_R
	  // Left Control (third value 2) and unknown location (0) both give 65507, as the 2 and 0
	  // forms do for the other modifiers here.
	  eng_keysym_MAPPING.put(new KeyIdentifier(17, 65535, 2), new Integer(65507));
	  eng_keysym_MAPPING.put(new KeyIdentifier(17, 65535, 0), new Integer(65507));
	  // Shift in form 3 gives 65506, one above the 65505 of forms 2 and 0, just as Control gives
	  // 65508 against 65507.
	  eng_keysym_MAPPING.put(new KeyIdentifier(16, 65535, 3), new Integer(65506)); //#Shift_R
	  eng_keysym_MAPPING.put(new KeyIdentifier(16, 65535, 2), new Integer(65505));
	  eng_keysym_MAPPING.put(new KeyIdentifier(16, 65535, 0), new Integer(65505));
	  // Return gives 65421 in form 4 and 65293 in form 1; Tab gives 65289 and BackSpace 65288.
	  eng_keysym_MAPPING.put(new KeyIdentifier(10, 10, 4), new Integer(65421)); //#Return
	  eng_keysym_MAPPING.put(new KeyIdentifier(10, 10, 1), new Integer(65293)); //#Return
	  eng_keysym_MAPPING.put(new KeyIdentifier(9, 9, 1), new Integer(65289)); //#Tab
	  eng_keysym_MAPPING.put(new KeyIdentifier(8, 8, 1), new Integer(65288)); //#BackSpace
	}



	/**
	 * Compares the argument with eng, spa, fra, deu and ita in turn, ignoring case, and returns
	 * the matching table or null. For example "DEU" passes the deu test and returns deu_MAPPING,
	 * while "de" passes none and returns null. A null argument throws NullPointerException on the
	 * first test, since equalsIgnoreCase is called on it.
	 */
	public static Map getMappingTableFor(String keyboardLanguage)
	{
		// Stays null unless a branch below assigns it, so callers must check the result for null
		// before calling get on it.
		Map mappingTable = null;
		
		// The codes are distinct, so the order of the tests affects only how many comparisons run.
		// The eng code picks eng_keysym_MAPPING rather than eng_MAPPING, so English lookups return
		// numbers from the large range while the other four codes return the small values.
		if (keyboardLanguage.equalsIgnoreCase("eng")) mappingTable = eng_keysym_MAPPING;
		else if (keyboardLanguage.equalsIgnoreCase("spa")) mappingTable = spa_MAPPING;
		else if (keyboardLanguage.equalsIgnoreCase("fra")) mappingTable = fra_MAPPING;
		else if (keyboardLanguage.equalsIgnoreCase("deu")) mappingTable = deu_MAPPING;
		else if (keyboardLanguage.equalsIgnoreCase("ita")) mappingTable = ita_MAPPING;
		
		// The map returned is the static instance itself, neither copied nor wrapped, so a put or
		// remove by one caller changes the table that every later call returns for that code.
		return mappingTable;
	}
}
