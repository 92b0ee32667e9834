/*
 * Turns German status texts into English by replacing every known phrase that occurs anywhere in
 * the string, so texts that mix names and fixed phrases are still translated.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

public final class BackgammonTextTranslator {

  /**
   * Each row holds a German phrase and its English text. Longer phrases come before the shorter
   * ones they contain, so a sentence such as the win message plus the play-again question is
   * replaced as a whole before its shorter part can match.
   */
  private static String[][] translationTable = {
      {"Es wird ausgewürfelt wer anfangen darf, Sie haben gewürfelt ...", "It is rolled who can start, you have rolled ..."},
      {"Pasch ! Es wird weiterhin ausgewürfelt wer anfangen darf ...", "Pasch! It is further diced who can start ..."},
      {"gewinnt dieses Spiel. Wollen Sie noch mal spielen ?", "wins this game. Do you want to play again?"},
      {"kann nicht ziehen. Sie sind mit würfeln dran.", "can not draw. It's your turn."},
      {"Es wird ausgewürfelt wer anfangen darf ...", "It is rolled who can start ..."},
      {"wird nach einem weiteren Spiel gefragt ...", "asked for another game ..."},
      {"hat den letzten Zug doch nicht gemacht.", "has not made the last move yet."},
      {"Sie wollen verdoppeln und warten ob ", "You want to double and wait if "},
      {"Unentschieden ! Keiner hat gewonnen.", "Draw! No one has won."},
      {"Das Spiel wird initialisiert ...", "The game is initialized ..."},
      {"hat die Verdopplung akzeptiert.", "has accepted the doubling."},
      {"Ihre Spielzeit ist abgelaufen.", "Your playing time is over."},
      {"Wollen Sie noch mal spielen ?", "Do you want to play again?"},
      {"will nicht mehr weiterspielen.", "do not want to continue playing."},
      {"hat gewürfelt, Sie sind dran.", "rolled the dice, it's your turn."},
      {"Ihr Countdown ist abgelaufen.", "Your countdown is complete."},
      {"'s Countdown ist abgelaufen.", "'s countdown ends."},
      {"'s Spielzeit ist abgelaufen.", "'s playing time has expired."},
      {"Ihre Zeit ist abgelaufen.", "Your playing time is over."},
      {"Sie sind mit würfeln dran", "It's your turn"},
      {"Sie können nicht ziehen.", "You can not drag."},
      {"Das Spiel wurde beendet.", "The game was finished."},
      {"hat den Tisch verlassen", "has left the table"},
      {"Der nächste Gegner ist", "The next opponent is"},
      {"hat einen Zug gemacht.", "has made a move"},
      {"ist mit würfeln dran.", "has a throw"},
      {"gewinnt dieses Spiel.", "wins this game."},
      {"will verdoppeln.", "wants to double."},
      {", Ihr Spiel mit", "Your game with"},
      {"Sie sind am Zug", "It's your turn"},
      {"hat gewürfelt.", "has thrown"},
      {"ist am Zug.", "has to move."},
      {"akzeptiert.", "accepted."},
      {"Spiel Nr.", "Game No."}
  };

  /**
   * Rows are applied in table order, and each replacement acts on the text left by the earlier
   * ones. Phrases not in the table stay in German.
   */
  public static String translate(String val) {
    for (int i = 0; i < translationTable.length; i++) {
      String[] tmp = translationTable[i];
      if (val.indexOf(tmp[0]) >= 0) {
        // replace changes every occurrence of the phrase, not only the first.
        val = val.replace(tmp[0], tmp[1]);
      }
    }
    return val;
  }

}
