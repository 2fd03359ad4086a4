package com.hp.concl.common;

public abstract class Text
{
  /**
   * Make a String consisting of repeated specified characters.
   * @param c character
   * @param repeat length of the desired string
   * @return c repeated repeat times
   */
  static public String repeatChars(char c, int repeat) {
    // zero or a negative repeat gives an empty string
    String result = "";
    for (int i = 0; i < repeat; i++) {
      result = result + String.valueOf(c);
    }
    return result;
  }

}
