package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Prices are shown the Ukrainian way: a comma, no ",0" on whole sums, rounded half up. */
public class NumbersTest {

  @Test
  public void pricesUseCommaAndDropWholeDecimals() {
    assertEquals("27,35", Numbers.toUkrainianString(27.346f, 2));
    assertEquals("40", Numbers.toUkrainianString(40f, 2));
    assertEquals("0,5", Numbers.toUkrainianString(0.5f, 2));
  }
}
