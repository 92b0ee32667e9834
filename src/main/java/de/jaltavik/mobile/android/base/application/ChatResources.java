/*
 * Holds constants for a chat client: colours as packed ARGB ints from android.graphics.Color, two
 * tables that map emoticon and smiley keys to image file names, and a table of slash commands with
 * message templates. There are no methods. Every member is static, so all callers share one copy
 * per loaded class. The arrays are final references, but their elements can still be written, so a
 * change to any entry is seen by every reader. The single non-final field is index.
 */
package de.jaltavik.mobile.android.base.application;

import android.graphics.Color;

/**
 * Only static members are declared, so callers reach everything through the class name. The class
 * is final, so it cannot be subclassed. No constructor is declared, so the compiler's default
 * public constructor remains.
 */
public final class ChatResources {

	/**
	 * Public and non-final, so any code can read or reassign it, and the value is shared by every
	 * user of this class. It starts at 0 each time the class is loaded. Nothing in this class
	 * reads or changes it.
	 */
	public static int index = 0;
	/**
	 * The state a friend's profile gets.
	 */
	public static final int FRIEND_STATE = 4;
	/**
	 * Color.rgb always sets alpha to 255, so this colour and the others built the same way are
	 * fully opaque. For example, 101, 159 and 236 are 0x65, 0x9F and 0xEC, so the packed value is
	 * 0xFF659FEC.
	 */
	public static final int lightBlue = Color.rgb(101, 159, 236);
	/**
	 * Opaque mid blue. Its red and green channels are lower than in lightBlue, while blue stays
	 * high: 81, 120 and 231 pack to 0xFF5178E7.
	 */
	public static final int mediumBlue = Color.rgb(81, 120, 231);
	/**
	 * Darkest of the three blues, again opaque. 55, 77 and 213 pack to 0xFF374DD5.
	 */
	public static final int darkBlue = Color.rgb(55, 77, 213);
	/**
	 * Opaque yellow with both red and green at 247 and blue low at 56. It differs from the fully
	 * saturated Color.YELLOW that translucentYellow takes its channels from.
	 */
	public static final int yellow = Color.rgb(247, 247, 56);
	/**
	 * Opaque light green. Green is 247, and red and blue are both 133.
	 */
	public static final int lightGreen = Color.rgb(133, 247, 133);
	/**
	 * Opaque cyan built from 12, 246 and 235. It is not the library's Color.CYAN.
	 */
	public static final int cyan = Color.rgb(12, 246, 235);
	/**
	 * The channels are taken from Color.RED, which is 0xFFFF0000, so red is 255 and green and blue
	 * are 0. Alpha 50 out of 255 gives about 20 percent opacity, and the packed result is
	 * 0x32FF0000. The three translucent colours below use the same alpha, so changing 50 in one
	 * place does not change the others.
	 */
	public static final int translucentRed = Color.argb(50, Color.red(Color
			.RED), Color.green(Color.RED), Color.blue(Color.RED));
	/**
	 * Same pattern with Color.GREEN, which is 0xFF00FF00. The result is 0x3200FF00: pure green at
	 * alpha 50.
	 */
	public static final int translucentGreen = Color.argb(50, Color.red(Color
			.GREEN), Color.green(Color.GREEN), Color.blue(Color.GREEN));
	/**
	 * Color.YELLOW has red and green at 255 and blue at 0, so this gives 0x32FFFF00. Its colour
	 * differs from the opaque yellow field above, whose channels are 247, 247 and 56.
	 */
	public static final int translucentYellow = Color.argb(50, Color.red(Color
			.YELLOW), Color.green(Color.YELLOW), Color.blue(Color.YELLOW));
	/**
	 * Color.BLUE supplies 0, 0 and 255, so the packed value is 0x320000FF, again at alpha 50.
	 */
	public static final int translucentBlue = Color.argb(50, Color.red(Color
			.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE));

	/**
	 * Opaque dark green built from 13, 110 and 18. translucentDarkGreen repeats these channel
	 * numbers rather than reading them from this field, so a change here must be copied there by
	 * hand.
	 */
	public static final int darkGreen = Color.rgb(13, 110, 18);
	/**
	 * Same red, green and blue as darkGreen, but with alpha 190. 190 out of 255 is about 75
	 * percent opacity, far more solid than the alpha-50 colours. The packed value is 0xBE0D6E12.
	 */
	public static final int translucentDarkGreen = Color.argb(190, 13, 110, 18); 
			
			
	/**
	 * There are 40 rows of three strings each. Column 0 is the key, and column 2 is the image file
	 * name. In every row the file name is the key followed by ".png", for example u1f604 maps to
	 * u1f604.png. Column 1 is an empty string in every row. All keys have six characters except
	 * u2600, which has five, and no key is a prefix of another. A new row must keep the same
	 * three-column shape, because code that indexes [i][2] would fail with an
	 * ArrayIndexOutOfBoundsException on a shorter row.
	 */
	public static final String[][] emoticonImages = {
	        {"u1f604","",	"u1f604.png"},
		{"u1f603","",	"u1f603.png"},
		{"u1f60a","",	"u1f60a.png"},
		{"u1f609","",	"u1f609.png"},
		{"u1f60d","",	"u1f60d.png"},
		{"u1f618","",	"u1f618.png"},
		{"u1f61a","",	"u1f61a.png"},
		{"u1f619","",	"u1f619.png"},
		{"u1f61c","",	"u1f61c.png"},
		{"u1f633","",	"u1f633.png"},
		{"u1f601","",	"u1f601.png"},
		{"u1f614","",	"u1f614.png"},
		{"u1f622","",	"u1f622.png"},
		{"u1f602","",	"u1f602.png"},
		{"u1f62d","",	"u1f62d.png"},
		{"u1f62a","",	"u1f62a.png"},
		{"u1f605","",	"u1f605.png"},
		{"u1f613","",	"u1f613.png"},
		{"u1f629","",	"u1f629.png"},
		{"u1f631","",	"u1f631.png"},
		{"u1f621","",	"u1f621.png"},
		{"u1f606","",	"u1f606.png"},
		{"u1f60b","",	"u1f60b.png"},
		{"u1f637","",	"u1f637.png"},
		{"u1f60e","",	"u1f60e.png"},
		{"u1f634","",	"u1f634.png"},
		{"u1f635","",	"u1f635.png"},
		{"u1f608","",	"u1f608.png"},
		{"u1f607","",	"u1f607.png"},
		{"u1f444","",	"u1f444.png"},
		{"u1f44d","",	"u1f44d.png"},
		{"u2600","",	"u2600.png"},
		{"u1f47b","",	"u1f47b.png"},
		{"u1f52e","",	"u1f52e.png"},
		{"u1f388","",	"u1f388.png"},
		{"u1f49d","",	"u1f49d.png"},
		{"u1f437","",	"u1f437.png"},
		{"u1f339","",	"u1f339.png"},
		{"u1f44b","",	"u1f44b.png"},
		{"u1f37b","", 	"u1f37b.png"}
	};



	/**
	 * There are 42 rows in the same three-column layout as emoticonImages, but the files end in
	 * ".gif". Unlike the emoticon table, the file name cannot always be built from the key: teufel
	 * maps to smilie_devil.gif, while every other row uses the key plus ".gif". winke is a prefix
	 * of winken, and winken comes earlier in the array, so a scan that stops at the first prefix
	 * or substring match reaches the longer key first. Moving these rows changes which one such a
	 * scan finds. The comma after the last row is legal in a Java array initializer and does not
	 * add an empty row.
	 */
	public static final String[][] smileyImages = {
		{"breitgrins","", 	"breitgrins.gif"},
		{"smile", "",	 	"smile.gif"},
		{"grinsen","", 		"grinsen.gif"},
		{"cool", "",	 	"cool.gif"},
		{"blinzeln","", 	"blinzeln.gif"},
		{"ohhh", "", 		"ohhh.gif"},
		{"heul","",	 		"heul.gif"},
		{"aetsch","", 		"aetsch.gif"},
		{"boese","", 		"boese.gif"},
		{"jesus","", 		"jesus.gif"},
		{"schlecht", "",	"schlecht.gif"},
		{"gut","", 			"gut.gif"},
		{"gaehnen","", 		"gaehnen.gif"},
		{"winken", "",		"winken.gif"},
		{"finger","", 		"finger.gif"},
		{"rotwerd", "",		"rotwerd.gif"},
		{"lachen","", 		"lachen.gif"},
		{"rauchen","", 		"rauchen.gif"},
		{"zwinkern","", 	"zwinkern.gif"},
		{"schiessen","", 	"schiessen.gif"},
		{"weissnicht","", 	"weissnicht.gif"},
		{"poppen","", 		"poppen.gif"},
		{"rockme","", 		"rockme.gif"},
		{"prost","", 		"prost.gif"},
		{"knuddeln", "", 	"knuddeln.gif"},
		{"engel","", 		"engel.gif"},
		{"liebe","", 		"liebe.gif"},
		{"kuessen","", 		"kuessen.gif"},
		{"hader","", 		"hader.gif"},
		{"kopfpatsch", "", 	"kopfpatsch.gif"},
		{"party","", 		"party.gif"},
		{"krank","", 		"krank.gif"},
		{"tanzen","", 		"tanzen.gif"},
		{"bash","", 		"bash.gif"},
		{"danke","", 			"danke.gif"},
		{"teufel", "",		"smilie_devil.gif"},
		{"winke", "", 		"winke.gif"},
		{"schlafen", "", 	"schlafen.gif"},
		{"tocktock", "", 	"tocktock.gif"},
		{"trink", "", 		"trink.gif"},
		{"frech", "", 		"frech.gif"},
		{"wut", "", 		"wut.gif"},
	};

		
		/**
		 * There are 29 rows. Each row holds a display label, a slash command, and then one or more
		 * message templates. Row lengths differ: Ohrfeige has two templates, so it has four
		 * entries, while Männer has seventeen templates and nineteen entries. Code that walks the
		 * templates must start at index 2 and use each row's own length. In every template %1
		 * appears, and a template that also uses %2 comes after all the %1-only templates in its
		 * row. For example, Blumen has one %1-only template followed by two that name %2. The rows
		 * are in alphabetical order by label if case is ignored; plain String ordering would put
		 * the lowercase knuddeln after Wütend. All 29 commands are distinct. Two templates, under
		 * Frauen and Männer, contain a doubled percent sign, so any code that expands these
		 * strings must handle it separately from the %1 and %2 markers.
		 */
		public static final String[][] actionMessages = {
			{ "Anfeuern",		"/gogo", 			 "%1 schreit\"Wow ... Ja ... Go Go ...Ja\"!",
					   			 					 "%1 feuert %2 an \"Ja, weiter so\" "},

			{ "Away", 			"/away", 			 "%1 verschwindet mal im Hintergrund",
					 			 					 "%1 schnappt sich die Kuscheldecke und verzieht sich f\u00fcrs Erste. Bis sp\u00e4ter :)",
					 			 					 "%1 ist mal Weg vom Rechner. Bis gleich!",
					 			 					 "%1 ist mal kurz weg. Ich freu mich aber riesig, gleich wieder mit %2 chatten zu k\u00f6nnen",
					 			 					 "%1 w\u00fcrd zwar gern bei %2 bleiben, aber es gibt doch tats\u00e4chlich noch ein Reallife *gg* Bis gleich :)"},
			        
			{ "Begr\u00fc\u00dfen",		"/hi",			 	 "%1 begr\u00fc\u00dft alle ganz herzlich",
			  							 "%1 schmei\u00dft Konfetti in die Luft und br\u00fcllt: \"Hall\u00f6chen, hier bin ich\"",
			  							 "%1 wirft ein freundliches \"Hallo\" in die Runde",
			  							 "%1 gr\u00fc\u00dft alle und stellt einen Kasten Bier in die Mitte ... Prost!",
					                     "%1 b\u00e4umt sich vor %2 auf und sagt: \"Wird ja auch Zeit, dass Du mal erscheinst!\"",
					                     "%1 rei\u00dft die Arme hoch und schreit: \"%2, sch\u00f6n, dass Du da bist!\"",
					                     "%1 sagt \"Hall\u00f6chen\" zu %2",
					                     "%1 sagt: \"Hall\u00f6chen %2! Nimm Dir doch nen Keks und wenn Du wieder gehst, leg ihn doch bitte wieder zur\u00fcck!\" *g*",
					                     "%1 h\u00fcpft freudestrahlend auf %2 zu und f\u00e4llt %2 zur Begr\u00fc\u00dfung um den Hals",
					                     "%1 l\u00e4chelt %2 an und hei\u00dft %2 herzlich Willkommen :)"},
		    
			{ "Blumen",		"/blume",  			 "%1 schenkt allen hier ein Bl\u00fcmchen",
					 						 	 "%1 schenkt %2 eine rote Rose ",
					 						 	 "%1 summt Bon Jovis \"Bed of Roses\" und beschmei\u00dft %2 mit Rosenbl\u00e4ttern"},
			
			{ "Chat",		"/chat",  			 "%1 w\u00fcrd nun gerne etwas chatten und freut sich auf nette Gespr\u00e4chspartner !",
					         					 "%1 chattet am Liebsten mit %2 ",
					         					 "%1 m\u00f6chte nun mit %2 in Ruhe \u00fcber Gott und die Welt und vielleicht auch \u00fcber Anderes chatten *g* "},
			
			{ "Crew",		"/crew", 		 	 "%1 fl\u00fcstert: \"Psssst, alle lieb sein ... Crewler anwesend!\" *g* ",
					          				 	 "%1 sieht was Gelbes ... ach was ist sie strahlend, ach was ist sie sch\u00f6n ... *Sonnenbrille aufsetz und zur Sonne schau*",
					          				 	 "%1 schaut zum Crewler und denkt sich einen fiesen Streich aus *fg*",
					          				 	 "%1 verdreht die Augen und sagt zum Crewler \"Ja, ja ... Wir sind immer ganz lieb\" *fg*",
					          				 	 "%1 schaut zu %2 und sagt: \"Du bist der Held! Du solltest Dich als Crewler bewerben\" *augenverdreh*",
					          				 	 "%1 schaut zu %2 und denkt ... Hmm, %2 w\u00fcrd im gelben Kleidchen sicher niedlich aussehen *fg*"},
			
			{ "Flirten",	"/flirt",            "%1 w\u00fcrde jetzt gerne etwas flirten. Mit wem nur? *suchend umschau*",
					          					 "%1 flirtet mit allen! M\u00e4nnlein oder Weiblein, wen interessiert das schon? *fg*",
					          				 	 "%1 zwickt %2 in den Po und sagt: \"Na Schatz?!\"",
					          				 	 "%1 sagt zu %2: \"Wir sind f\u00fcreinander geschaffen! Du liebst mich und ich lieb mich auch!\" *g*",
					          					 "%1 schaut zu %2 und sagt: \"Mach was Du willst, aber machs mit mir!\" *sabber*",
					          				 	 "%1 schaut %2 an und zwinkert r\u00fcber. \"Na Du, wie w\u00e4rs mit uns?\"",
					          				 	 "%1 sagt zu %2: \"N\u00f6\u00f6\u00f6\u00f6, wat biste heut wieder s\u00fc\u00df!\" *g*"},
			
			{ "Frauen",				"/frau", 	 "%1 fragt in die Runde: Warum gibt es mehr Frauen als M\u00e4nner? Weil es mehr zu putzen als zu denken gibt!",
					   			 				 "%1 denkt: Im Bier m\u00fcssen weibliche Hormone sein, denn immer wenn ich Alkohol trinke, rede ich lauter Bl\u00f6dsinn und kann nicht Auto fahren.",
					   			 				 "%1 denkt: Fr\u00fcher hie\u00df es deppensicher, heute hei\u00dft es Frauenfreundlich!",
					   			 				 "%1 denkt: M\u00e4nner k\u00f6nnen trinken ohne Durst zu haben - Frauen k\u00f6nnen reden ohne ein Thema zu haben",
					   			 				 "%1 denkt: Es ist nicht n\u00f6tig, den Frauen zu widersprechen. Das erledigen sie schon selbst.",
					   			 				 "%1 fragt in die Runde: Warum kommen Frauen nicht in den Himmel? Weil Drachen nicht \u00fcber 2000 Meter H\u00f6he steigen.",
					            				 "%1 sagt: An 99%% aller Autounf\u00e4lle sind die M\u00e4nner schuld ......weil sie ihrer Frau den Autoschluessel gaben!",
					            				 "%1 sagt: Frauen sind total unbestechlich: Manche nehmen nicht einmal Vernunft an.",
					            				 "%1 fragt in die Runde: Was kommt dabei raus, wenn man eine Krake und eine Frau kreuzt? Tja, das wei\u00df keiner so genau, aber es kann bestimmt gut putzen.",
					            				 "%1 erinnert sich beim Lesen von %2 S\u00e4tzen an die Frage: Warum bekommen Frauen keine Gehirnersch\u00fctterung? - Wo nichts ist, kann nichts ersch\u00fcttert werden. *xfg*",
					            				 "%1 denkt ... %2 ist wie ein Elektrozaun ... Fasst man sie an, kriegt man eine gewischt",
			           	                         "%1 fragt in die Runde: Warum hat %2 eine Gehirnzelle mehr als ein Pferd? Damit sie beim Putzen nicht aus dem Eimer s\u00e4uft *fg"},
			
			{ "Fun",		"/fun",    		 	 "%1 springt durch die Party und zwickt alle in die Nase *fg*",
					        					 "%1 saust mit dem Gartenschlauch durch die Party und spritzt alle nass",
					        					 "%1 sagt: \"Ich bin umgeben von dummen Spr\u00fcchen, bl\u00f6der Anmache, \u00e4tzenden Parties, zu lauter Musik - Ich glaub, ich befinde mich gerade in der besten Phase meines Lebens!\" *g*",
					         					 "%1 schw\u00e4rmt: \"Ich bin so klug, sch\u00f6n und gebildet. Aber das Beste an mir ist meine grenzenlose Bescheidenheit\" *g* ",
					         					 "%1 schmei\u00dft allen eine Sahnetorte ins Gesicht",
					         					 "%1 denkt sich was Gemeines aus und grinst fies",
					         					 "%1 sagt: Neun von zehn Stimmen in meinen Kopf sagen ich bin nicht verr\u00fcckt. Die andere summt die Melodie von Tetris *gg*",
					        					 "%1 schaut auf den Monitor und sieht die Meldung: \"Fatal error: reallife.exe not found!\"",
					        					 "%1 sagt: Die deutsche Rechtschreibung ist Freeware, sprich, du kannst sie kostenlos nutzen. Allerdings ist sie nicht Open Source, d.h. du darfst sie nicht ver\u00e4ndern oder in ver\u00e4nderter Form ver\u00f6ffentlichen.",
					          					 "%1 kitzelt %2 mit einer Feder an der Nase",
					          					 "%1 w\u00fcrd nun so gern mit %2 auf der H\u00fcpfburg toben",
			          	 						 "%1 stellt %2 ein Beinchen und ruft: \"Hoppla Sch\u00e4tzchen, fall nicht Sch\u00e4tzchen ... Plumps da liegt das alte Haus\""},
			
			{ "Geburtstag",	"/geburtstag",     	 "%1 hat geh\u00f6rt, dass ein Geburtstagskind in unserer Runde ist?! ;) ",
				 							 	 "%1 springt aus der Torte und w\u00fcnscht %2 alles Gute zum Geburtstag!",
				 							 	 "%1 gratuliert %2 recht herzlich zum Geburtstag und schmei\u00dft Konfetti durch die Luft! ",
				 							 "%1 singt %2 ein Geburtstaglied und w\u00fcnscht alles Gute, Liebe und Erfolg f\u00fcrs neue Lebensjahr! "},
			
			{ "Genervt",	"/genervt",      	 "%1 guckt genervt: \"Ihr geht mir heute echt alle auf den Keks\"",
					         					 "%1 schaut in die Runde und sagt: \"Es gibt so viele M\u00f6glichkeiten, einen guten Eindruck zu hinterlassen. Warum lasst ihr alle ungenutzt?\" *tierisch genervt guck*",
					         					 "%1 sagt zu %2: \"Ich hatte schon interessantere Gespr\u00e4che mit einem Wollpulli\" *augen verdreh*",
					         					 "%1 sagt zu %2: \"Du bist genau so l\u00e4stig wie Bruno unsere Klofliege\"",
					         					 "%1 sagt genervt: \"%2, Du bist so einzigartig! Jedenfalls hofft das die Menschheit\" ",
					          					 "%1 grummelt %2 an: \"Z\u00e4hl mal bis 10! Ich brauch ne halbe Stunde Ruhe!\"",
					         					 "%1 schaut zu %2 und sagt: \"Ein Tag ohne Dich ist wie ein Monat Urlaub!\" ",
					         					 "%1 fragt %2: \"Darf ich mein erstes Magengeschw\u00fcr nach Dir benennen?\""},
			
			{ "Gummib\u00e4rchen",			"/baer",  "%1 beschmei\u00dft alle mit Gummib\u00e4rchen!",
						           			 "%1 br\u00fcllt: \"Gummib\u00e4rchen wehrt Euch! Bei\u00dft zur\u00fcck!!!!!\" *g*",
						          			 "%1 stellt eine Sch\u00fcssel voller Gummib\u00e4rchen auf den Tisch ... \"Aber die Roten sind mir!\"",
						          			 "%1 schiebt %2 ein Gummib\u00e4rchen in den Mund ",
						           			 "%1 m\u00f6chte mit %2 in einem Meer von Gummib\u00e4ren schwimmen"},
			
			{ "Heulen",		"/heul",  	 		 "%1 ist bitter entt\u00e4uscht und weint schrecklich *schnief* ",
					        					 "%1 rennt weinend durch die Gegend und hofft, dass jemand tr\u00f6stet",
					        					 "%1 schaut zu %2 und f\u00e4ngt an zu heulen \"Du bist alles schuld!\""},
			
			{ "H\u00fcpfen",			    "/h\u00fcpfen",     "%1 h\u00fcpft fr\u00f6hlich durch die Party und tr\u00e4llert",
			       	              				 "%1 h\u00fcpft wild durch die Gegend und piekt alle mit einem St\u00f6ckchen",
			       	              				 "%1 h\u00fcpft %2 auf den Scho\u00df ... \"Hier ists sch\u00f6n - hier bleib ich!\""},
			
			{ "Kaffee und Kuchen",			"/kaffee",    "%1 stellt f\u00fcr alle Kaffee und Kuchen auf den Tisch !",
						           				 "%1 dr\u00fcckt %2 nen Keks in die Hand und stellt noch ne Tasse Kaffee auf den Tisch",
						           				 "%1 m\u00f6chte mit %2 ganz alleine eine Tasse Kaffee trinken und ein St\u00fcck Erdbeertorte essen"},
			
			{ "knuddeln",		"/knuddel",      "%1 hat alle schrecklich lieb und knuddelt sie durch",
					         					 "%1 will Gruppenknuddeln und ruft alle zusammen",
					         					 "%1 knuddelt %2 ganz doll",
					         					 "%1 knuddelt %2 zu Boden",
					         					 "%1 knuddelt mit %2 kreuz und quer durch die Party"},
			
			{ "Kuss",		"/kuss",  	 		"%1 denkt: Ein K\u00fcsschen in Ehren kann niemand verwehren!",
					        					"%1 spitzt die Lippen und wartet darauf gek\u00fcsst zu werden",
					        					"%1 k\u00fcsst %2 ganz z\u00e4rtlich",
					        					"%1 k\u00fcsst %2 bis %2 schielt!", 
					        					"%1 w\u00fcrd nun so gern mit %2 knutschen",
					        					"%1 krabbelt mit %2 untern Tisch und *zensiert* solang, bis *zensiert* aus allen *zensiert* des *zensiert* *zensiert* *g* "}, 
			
			{ "Lachen",		"/lol",       		 "%1 klappt die Ohren ein und lacht im Kreis!",
					         					 "%1 lacht sich schlapp *Beine zusammen kneif*",
					         					 "%1 kriegt einen Lachanfall",
					         					 "%1 hat schon Bauchschmerzen vom vielen Lachen", 
					         					 "%1 laufen die Tr\u00e4nen vor lauter lachen runter",
					         					 "%1 sieht %2 an und lacht laut "},
			
			{ "M\u00e4nner",		"/mann",  	 		 "%1 sagt: \"M\u00e4nner sind wie Fliegen . L\u00e4stig und keiner wei\u00df genau wof\u00fcr sie gut sind!\" *g*",
			    				 				 "%1 denkt: M\u00e4nner sind wie Zwiebeln .. Man pellt Haut um Haut ab, und was \u00fcbrig bleibt is zum heulen",
			    				 				 "%1 denkt: Zwei Grundwahrheiten ... 1. M\u00e4nner sind kl\u00fcger und sch\u00f6ner als Frauen! 2. Die Erde ist eine Scheibe!",
			    				 				 "%1 denkt: Ein Mann ist wie ein Schneesturm! Keiner wei\u00df, wann er kommt, wie viel Zentimeter er bringt und wie lange es dauert! ",
			    				 				 "%1 fragt in die Runde: Warum haben die meisten M\u00e4nner O-Beine? Weil das Unwichtige in Klammern steht! ",
			    				 				 "%1 sagt: M\u00e4nner sind wie Mineralwasser .. aufbrausend und geschmacklos!",
			    				 				 "%1 denkt: Der perfekte Mann ist wie das Einhorn .. Jeder spricht davon, doch keiner hat es je gesehen! ",
			    				 				 "%1 fragt in die Runde: Warum brauchen M\u00e4nner keine Pille? Weil man f\u00fcr \u00c4rsche meistens Z\u00e4pfchen verwendet *fg* ",
			    				 				 "%1 fragt in die Runde: Warum geben M\u00e4nner ihrem besten St\u00fcck einen Namen? Weil sie nicht wollen, dass ein Fremder 90%% ihrer Entscheidungen trifft! ",
			    				 				 "%1 fragt in die Runde: Wie sortieren M\u00e4nner ihre W\u00e4sche? Zwei Stapel: 1. Dreckig 2. Dreckig, aber tragbar ",
			    				 				 "%1 sieht %2 an und lacht: \"Du hast ja ne Calvin Klein Unterhose an. Endlich steht mal drauf was drin ist\" *sfg*",
			    								 "%1 schaut zu %2 und kichert \"HiHiHi, Du hast ja nen Diddl-Slip an!\"",
			    				 				 "%1 sieht zu %2 und singt: \"M\u00e4nner sind Schweine\" *fg*",
			    				 				 "%1 fragt mal in die Runde: Warum hat %2 so oft Holzsplitter in den Fingern? - Weil er sich so oft am Kopf kratzt! *fg*", 
			    				 				 "%1 fragt mal alle: Was ist der Unterschied zwischen %2 und einer Batterie? - Eine Batterie hat auch eine positive Seite *fg*",
			    				 				 "%1 fragt mal alle: Was haben %2 und ein Ei gemeinsam? Beide sind nach 5 Minuten fertig! *g*",
			    				 				 "%1 fragt: Was ist der Unterschied zwischen %2 und einer Tomate? Eine Tomate wird reif! ;)"},
			{ "Ohrfeige",		"/slap", 	"%1 verteilt eine Ohrfeige nach der Anderen. \"Ihr habts alle verdient\"!",
					         			"%1 haut %2 ein Baguette um die Ohren!"},
	        
			{ "Sabber",		"/sabber",   	 	 "%1 denkt an *zensiert* und f\u00e4ngt an zu sabbern",
					       					 "%1 denkt an Schoki und f\u00e4ngt an zu sabbern",
					       	       				 "%1 f\u00e4ngt an zu bellen und sabbert die Party voll",
					       					 "%1 sieht %2 und f\u00e4ngt an zu sabbern"},
			
			{ "Schlafen",		"/schlaf",       	 "%1 geht nun ins Bett und schl\u00e4ft ein wenig",
					         					 "%1 sollte wohl langsam mal ins Bett ... Wer geht mit? *g*",
					         					 "%1 will zwar nicht ins Bett, aber Mami wird sonst b\u00f6se *g*",
					          					 "%1 packt %2 ins Bett und schmei\u00dft ne Decke \u00fcber",
					         					 "%1 schaut vertr\u00e4umt durch die Party und denkt an eine Nacht mit %2  "},
			
			{ "Schmollen",		"/schmoll",      	 "%1 setzt sich in eine Ecke und schmollt",
					         					 "%1 fand das nun echt nicht gut *schmoll*",
					         					 "%1 schmollt, weil %2 so gemein ist "},
			
			{ "Tanzen",		"/tanz",  	 		 "%1 h\u00f6rt die tolle Musik und f\u00e4ngt an zu tanzen",
					        					 "%1 wackelt mit dem Popo im Takt zur Musik", 
					        					 "%1 sucht einen Tanzpartner", 
					        					 "%1 tanzt mit %2 den Lambada", 
					        					 "%1 m\u00f6chte gerne mit %2 tanzen"},
			
			{ "Verabschieden",		"/cu",       	 "%1 winkt allen zum Abschied",
					         					 "%1 sagt: \"CU, bis die Tage ... Ich komm wieder, keine Frage\"",
					         					 "%1 singt: \"Niemals geht man so ganz\" ... schluchzt j\u00e4mmerlich und winkt allen zum Abschied zu",
					         					 "%1 stellt sich hin wie Superman und schreit \"Auf, auf und davoooon\" Ciao, bis bald :)",
					         					 "%1 verabschiedet sich von %2" ,
					         					 "%1 knuddelt %2 zum Abschied und kann sich nur schwer von %2 trennen"},
			
			{ "Verliebt",		"/verliebt",           "%1 schaut verliebt durch die Gegend und grinst \u00fcber alle Backen",
				      						   "%1 ist schrecklich verliebt und denkt nur noch an %2 ",
				      						   "%1 ist verliebt und m\u00f6chte ohne %2 nicht mehr leben ",
				      						   "%1 singt %2 ein Liebeslied vor "},
			
			{ "Verstecken",		"/verstecken",        "%1 versteckt sich vor allen", 
					         					  "%1 klaut Harry Potter den Tarnumhang und verschwindet spurlos",
				         						  "%1 versteckt sich hinterm Vorhang und fl\u00fcstert \"B\u00e4\u00e4\u00e4h, ihr seht mich nicht!\" ",
				         						  "%1 singt: \"1, 2, 3, 4 Eckstein ... alles muss versteckt sein\" und sucht sich ein tolles Versteck ",
				         						  "%1 versteckt sich vor %2 ",
				         						  "%1 versteckt sich mit %2 in der Besenkammer"},
			
			{ "Verwirrt",		"/wirr",           "%1 schaut verwirrt durch die Gegend",
					       					   "%1 sieht etwas verwirrt aus und wei\u00df nicht mehr was man dazu noch sagen soll",
					       					   "%1 schaut verwirrt zu %2 ... \"Hast du das nun wirklich geschrieben?\""},
			
			{ "W\u00fctend",		      "/wut",     		 "%1 ist sauer! Anschreiben auf eigene Gefahr!",
					         					 "%1 grummelt vor sich hin und ist stinkesauer",
					         					 "%1 ist sauer auf %2! Lass mich einfach in Ruhe *grummel*"}
		};

}
