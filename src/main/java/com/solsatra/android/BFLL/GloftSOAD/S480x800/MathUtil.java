/*
 * Static text and drawing helpers for a screen laid out in logical units but drawn at twice that
 * scale, so most draw calls shift their coordinates left by one. The static block loads one bitmap
 * font and builds recolored copies of it. setFont picks one of these for the next drawTextAligned
 * call only, and that call then switches back to the base font. The list and page drawers share
 * scrollOffset, textAlign, maxScrollOffset and the canScroll flags with updateScroll, so a frame
 * draws a list and then feeds key state to updateScroll. Text lines come from loadLines or
 * wrapText, and a line may begin with an alignment tag in angle brackets.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class MathUtil
{
  /**
   * Logical line height is 20 on screens wider than 208 and 16 otherwise; rowHeight adds a 2-pixel
   * gap for the list and scroller layouts.
   */
  public static final int lineHeight = Screen.screenWidth > 208 ? 20 : 16;
  private static int rowHeight = lineHeight + 2;
  /**
   * Characters after which wrapText may end a line; when wrapping, wrapText pulls one onto the
   * current line instead of letting it start the next.
   */
  private static char[] punctuationChars = { 12290, 65292, 65281, 58 };
  private static char[] breakChars = punctuationChars;
  public static boolean canScrollUp;
  public static boolean canScrollDown;
  private static int holdFrames;
  private static int scrollOffset = 0;
  /**
   * Letters from the last alignment tag seen: H centers, L aligns left, R aligns right. The value
   * carries over to later lines and later calls until a new tag appears or resetScrollState clears
   * it.
   */
  private static String textAlign = "";
  private static int maxScrollOffset = 0;
  public static int scrollPosition = 0;
  // sin(0..90 degrees) scaled by 12800
  private static int[] sineTable = { 0, 224, 446, 669, 893, 1116, 1337, 1560, 1781, 2001, 2222, 2442, 2661, 2878, 3096, 3312, 3527, 3742, 3955, 4167, 4377, 4587, 4794, 5000, 5205, 5409, 5611, 5811, 6009, 6205, 6400, 6592, 6782, 6970, 7157, 7342, 7523, 7703, 7879, 8055, 8227, 8396, 8564, 8729, 8890, 9050, 9207, 9360, 9511, 9660, 9804, 9946, 10086, 10222, 10355, 10484, 10611, 10735, 10854, 10972, 11084, 11194, 11301, 11404, 11504, 11600, 11692, 11782, 11868, 11950, 12028, 12102, 12172, 12240, 12304, 12363, 12419, 12472, 12519, 12564, 12605, 12642, 12675, 12704, 12729, 12751, 12769, 12782, 12792, 12797, 12800 };
  /**
   * Four-entry color tables used by the static block to recolor the base font; the green, yellow
   * and red tables are public for reuse elsewhere.
   */
  private static int[] defaultColors = { 16777215, 16763904, 16776960, 0 };
  public static final int[] greenColors = { 16777215, 776448, 65280, 0 };
  public static final int[] yellowColors = { 16711935, 15263976, 15263976, 14211288 };
  public static final int[] redColors = { 16777215, 16711680, 16711680, 0 };
  public static BmfFont baseFont;
  private static BmfFont defaultFont;
  public static BmfFont greenFont;
  public static BmfFont yellowFont;
  public static BmfFont redFont;
  private static BmfFont currentFont;
  private static StringBuffer textBuffer = new StringBuffer();

  /**
   * Fields assigned before a failing step stay set and the rest stay null; stringWidth falls back
   * to Graphics.getStringWidth when baseFont is null.
   */
  static
  {
    try
    {
      baseFont = new BmfFont("/SA_system_font.bmf");
      defaultFont = baseFont.recolor(new ColorTable(defaultColors));
      greenFont = baseFont.recolor(new ColorTable(greenColors));
      yellowFont = baseFont.recolor(new ColorTable(yellowColors));
      redFont = baseFont.recolor(new ColorTable(redColors));
      currentFont = baseFont;
    }
    catch (IOException e)
    {
    }
  }

  // Returns the sine of an angle in degrees, scaled by 100.
  public static int sin(int angle)
  {
    // Negative angles are first raised into range and then reduced mod 360. The table covers only
    // 0 to 90 degrees, so the other quadrants mirror the index and flip the sign.
    while (angle < 0)
      angle += 360;
    int a = angle % 360;
    int result;
    // Shifting a 12800-scaled entry right by 7 divides it by 128, giving a result scaled by 100.
    // Example: 150 degrees reads sineTable[30] = 6400, and 6400 >>> 7 = 50.
    if ((a >= 0) && (a <= 90))
      result = sineTable[a] >>> 7;
    else if ((a > 90) && (a <= 180))
      result = sineTable[(90 - (a - 90))] >>> 7;
    else if ((a > 180) && (a <= 270))
      result = -1 * (sineTable[(a - 180)] >>> 7);
    else if ((a > 270) && (a <= 359))
      result = -1 * (sineTable[(90 - (a - 270))] >>> 7);
    else
      result = 0;
    return result;
  }

  // Replaces the first "YYY" placeholder in the text with the given value.
  public static String replacePlaceholder(String text, String value)
  {
    // The shared textBuffer is emptied first so no text from an earlier call survives. Only the
    // first YYY is replaced, so "Lv YYY" with "7" gives "Lv 7".
    int index = text.indexOf("YYY");
    textBuffer.delete(0, textBuffer.length());
    textBuffer.append(text);
    String result;
    if (index < 0)
    {
      result = textBuffer.toString();
    }
    else
    {
      textBuffer.delete(index, index + 3);
      textBuffer.insert(index, value);
      result = textBuffer.toString();
    }
    return result;
  }

  /**
   * Doubles every value, so a 10 by 5 rect at (3, 4) fills 20 by 10 pixels at (6, 8).
   */
  public static final void fillRectScaled(Graphics graphics, int x, int y, int width, int height)
  {
    graphics.fillRect(x << 1, y << 1, width << 1, height << 1);
  }

  public static final void drawStringScaled(Graphics graphics, String text, int x, int y, int anchor)
  {
    graphics.drawString(text, x << 1, y << 1, anchor);
  }

  /**
   * Goes through drawTextAligned, so the text uses the font chosen by setFont and doubled
   * coordinates.
   */
  public static void drawString(Graphics graphics, String text, int x, int y, int anchor, int width, int color)
  {
    drawTextAligned(graphics, text, x, y, anchor);
  }

  /**
   * Each call raises scrollPosition by 2, so the lines drift upward one step per frame. The clip
   * keeps them below a header band that starts at lineHeight + 38.
   */
  public static void drawScrollingText(Graphics graphics, String[] lines, int x, int y, int width, int height, int color, int frame, int style)
  {
    if (lines != null)
    {
      int totalHeight = lines.length * rowHeight;
      clip(graphics, x, lineHeight + 38, width, height - lineHeight);
      int top = lineHeight + 38;
      // The position wraps. Once it passes the total height plus the window it restarts at 0, and
      // a negative position jumps to the far end. With 10 lines, rowHeight 22, height 200 and
      // lineHeight 20, the reset comes past 220 + 180 = 400.
      if (scrollPosition > totalHeight + height - lineHeight)
        scrollPosition = 0;
      if (scrollPosition + lineHeight < 0)
        scrollPosition = totalHeight + height - lineHeight;
      scrollPosition += 2;
      int drawX = x;
      for (int i = 0; i < lines.length; i++)
      {
        String line;
        if ((lines[i].indexOf("<") != -1) && (lines[i].indexOf(">") != -1))
        {
          textAlign = lines[i].substring(lines[i].indexOf("<") + 1, lines[i].indexOf(">"));
          line = lines[i].substring(lines[i].indexOf(">") + 1);
        }
        else
        {
          line = lines[i];
        }
        // stringWidth returns doubled pixels, so (w + 1) >> 1 converts back to logical units.
        // Example: width 200 and a 100-pixel string give drawX = x + 75. If no recognized letter
        // is present, drawX keeps the previous line's value.
        if (textAlign.indexOf("H") != -1)
          drawX = (width - (stringWidth(0, line) + 1 >> 1)) / 2 + x;
        else if (textAlign.indexOf("L") != -1)
          drawX = x;
        else if (textAlign.indexOf("R") != -1)
          drawX = x + width - (stringWidth(0, line) + 1 >> 1);
        // A line is drawn only when its y lies between top - lineHeight and top + height, near or
        // inside the clipped band; the clip trims the overlap, and lines outside it cost no glyph
        // drawing.
        if ((38 - scrollPosition + height + rowHeight * i > top) && (38 - scrollPosition - lineHeight + rowHeight * i < top))
          drawTextAligned(graphics, line, drawX, 38 - scrollPosition + height - lineHeight + rowHeight * i, 20);
      }
      // Restores a full-screen clip given in device pixels, not in doubled logical units.
      graphics.setClip(0, 0, 800, 480);
    }
  }

  public static void drawTextPage(Graphics graphics, String[] lines, int x, int y, int width, int height, int lineSpacing, int color, int style, int frame)
  {
    if (lines != null)
    {
      canScrollDown = false;
      if (scrollOffset > 0)
        canScrollUp = true;
      else
        canScrollUp = false;
      int drawX = x;
      for (int i = 0; i < lines.length; i++)
      {
        if ((i - scrollOffset) * lineSpacing + lineHeight > height)
        {
          canScrollDown = true;
          return;
        }
        String line;
        // Tags are parsed even for lines above scrollOffset, so textAlign is the same as it would
        // be if the page were drawn from the top.
        if ((lines[i].indexOf("<") != -1) && (lines[i].indexOf(">") != -1))
        {
          textAlign = lines[i].substring(lines[i].indexOf("<") + 1, lines[i].indexOf(">"));
          line = lines[i].substring(lines[i].indexOf(">") + 1);
        }
        else
        {
          line = lines[i];
        }
        if (i >= scrollOffset)
        {
          if (textAlign.indexOf("H") != -1)
            drawX = (width - (stringWidth(0, line) + 1 >> 1)) / 2 + x;
          else if (textAlign.indexOf("L") != -1)
            drawX = x;
          else if (textAlign.indexOf("R") != -1)
            drawX = x + width - (stringWidth(0, line) + 1 >> 1);
          drawTextAligned(graphics, line, drawX, (i - scrollOffset) * lineSpacing + y, 20);
        }
      }
    }
  }

  // The first entry of the list is skipped; it is not drawn.
  public static void drawSelectableList(Graphics graphics, String[] lines, int x, int y, int width, int height, int spacing, boolean selected, int selectedIndex, int color, int style)
  {
    if (lines != null)
    {
      canScrollDown = false;
      if (scrollOffset > 0)
      {
        canScrollUp = true;
      }
      else if (lines.length >= 10)
      {
        canScrollUp = true;
        if (lines.length == 16)
          maxScrollOffset = 7;
        else if (lines.length == 20)
          maxScrollOffset = 10;
        else if (lines.length == 11)
          maxScrollOffset = 1;
        else if (lines.length == 10)
          maxScrollOffset = 1;
      }
      else
      {
        canScrollUp = false;
      }
      int drawX = x;
      for (int i = 1; i < lines.length; i++)
      {
        // Row i goes in slot i - scrollOffset - 1 because entry 0 is skipped; the loop stops once
        // a row would overrun height.
        if ((i - scrollOffset - 1) * rowHeight + lineHeight > height)
        {
          canScrollDown = true;
          break;
        }
        String line;
        if ((lines[i].indexOf("<") != -1) && (lines[i].indexOf(">") != -1))
        {
          textAlign = lines[i].substring(lines[i].indexOf("<") + 1, lines[i].indexOf(">"));
          line = lines[i].substring(lines[i].indexOf(">") + 1);
        }
        else
        {
          line = lines[i];
        }
        if (i - 1 >= scrollOffset)
        {
          if (textAlign.indexOf("H") != -1)
            drawX = (width - (stringWidth(0, line) + 1 >> 1)) / 2 + x;
          else if (textAlign.indexOf("L") != -1)
            drawX = x;
          else if (textAlign.indexOf("R") != -1)
            drawX = x + width - (stringWidth(0, line) + 1 >> 1);
          drawTextAligned(graphics, line, drawX, (i - scrollOffset - 1) * rowHeight + y, 20);
        }
      }
      // A scrolled list always reports canScrollDown, so updateScroll keeps stepping and can wrap
      // back to 0.
      if ((!canScrollDown) && (scrollOffset > 0))
        canScrollDown = true;
    }
  }

  // Steps the scroll offset while a key is held, repeating after a short delay.
  public static void updateScroll(boolean downPressed, boolean upPressed)
  {
    // holdFrames sits at 5 while no key is down. A held key steps on its first frame, counts down
    // through 4 to 1 without stepping, and then steps every frame once holdFrames reaches 0.
    if (downPressed)
    {
      if ((canScrollDown) && ((holdFrames == 5) || (holdFrames == 0)))
      {
        // Going down runs one past maxScrollOffset before wrapping: with a max of 7 the offset
        // goes 0 to 8 and then back to 0.
        if (scrollOffset <= maxScrollOffset)
          scrollOffset++;
        else
          scrollOffset = 0;
      }
      if (holdFrames > 0)
        holdFrames--;
    }
    else if (upPressed)
    {
      if ((canScrollUp) && ((holdFrames == 5) || (holdFrames == 0)))
      {
        // Going up likewise reaches -1 before jumping to maxScrollOffset.
        if (scrollOffset >= 0)
          scrollOffset--;
        else
          scrollOffset = maxScrollOffset;
      }
      if (holdFrames > 0)
        holdFrames--;
    }
    else
    {
      holdFrames = 5;
    }
  }

  public static int cos(int angle)
  {
    // Uses cos a = sin(90 - a), and sin normalizes a negative result: cos(180) = sin(-90) = -100.
    return sin(90 - angle);
  }

  /**
   * The choice lasts for one drawTextAligned call, which resets currentFont to baseFont; values
   * outside 0 to 4 leave the current font as it is.
   */
  public static void setFont(int font)
  {
    switch (font)
    {
    case 0:
      currentFont = baseFont;
      break;
    case 1:
      currentFont = defaultFont;
      break;
    case 2:
      currentFont = greenFont;
      break;
    case 3:
      currentFont = yellowFont;
      break;
    case 4:
      currentFont = redFont;
      break;
    default:
      break;
    }
  }

  public static int scaleUp(int value)
  {
    return value << 1;
  }

  public static int halfRoundUp(int value)
  {
    // + binds tighter than >>, so this computes (value + 1) >> 1: 7 gives 4, 8 gives 4, and -3
    // gives -1.
    return 1 + value >> 1;
  }

  /**
   * Moves current the fraction elapsed / duration of the way to target, working in hundredths,
   * then adds minStep in the direction of travel so small gaps still close. Example: from 0 toward
   * 100 with elapsed 1, duration 4 and minStep 1, progress is 2500, next is 25 and the result is
   * 26. Once elapsed reaches duration, current is returned unchanged, which also avoids a division
   * by zero.
   */
  public static int approachValue(int current, int target, int elapsed, int duration, int minStep)
  {
    if (duration > elapsed)
    {
      int progress = (target - current) * 100 * elapsed / duration;
      int next = progress / 100 + current;
      // If progress rounds to 0, stepped equals current and the product below is 0, so the result
      // snaps to target. For example, a gap of 1 with elapsed 1 and duration 200 gives 100 / 200 =
      // 0.
      if (progress == 0)
        minStep = 0;
      else if (progress <= 0)
        minStep = -minStep;
      int stepped = next + minStep;
      // The long product is positive only while stepped is still short of target; reaching or
      // passing target returns target itself.
      current = progress * (target * 100L - stepped * 100L) > 0L ? stepped : target;
    }
    return current;
  }

  public static int halfRoundUpFlag(int value, boolean flag)
  {
    // Gives the same value as halfRoundUp whatever the flag is.
    return value + 1 >> 1;
  }

  public static final void clip(Graphics graphics, int x, int y, int width, int height)
  {
    // Sets the clip in doubled coordinates.
    graphics.setClip(x << 1, y << 1, width << 1, height << 1);
  }

  public static final void drawTextureScaled(Graphics graphics, Image image, int x, int y, int anchor)
  {
    graphics.drawImage(image, x << 1, y << 1, anchor);
  }

  public static final void drawTextureRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    drawTextureScaledFull(graphics, image, srcX, srcY, width, height, transform, x, y, anchor);
  }

  /**
   * Runs two passes. The first sums glyph advances to get the full width for anchoring; the second
   * draws each glyph region from the font atlas. Anchor bit 0x1 centers the text and 0x8
   * right-aligns it using that width; 0x2 moves it down half the font height and 0x20 a full
   * height. Anchor 20 sets none of these bits, so the text starts at the given point.
   */
  public static void drawTextAligned(Graphics graphics, String text, int x, int y, int anchor)
  {
    if (text != null)
    {
      int drawX = x << 1;
      int drawY = y << 1;
      BmfFont font = currentFont;
      int length = text.length();
      char[] chars = new char[length];
      int totalWidth = 0;
      for (int i = 0; i < length; i++)
      {
        chars[i] = text.charAt(i);
        int glyph = font.glyphIndex(chars[i]);
        // A character with no glyph (index -1) adds no width and is skipped when drawing.
        if (glyph != -1)
          totalWidth += font.advances[glyph];
      }
      if ((anchor & 0x1) != 0)
        drawX -= totalWidth + 1 >> 1;
      if ((anchor & 0x8) != 0)
        drawX -= totalWidth;
      if ((anchor & 0x2) != 0)
        drawY = (font.height >> 1) + drawY;
      int top = (anchor & 0x20) != 0 ? drawY + font.height : drawY;
      for (int i = 0; i < length; i++)
      {
        int glyph = font.glyphIndex(chars[i]);
        if (glyph == -1)
          continue;
        // packed glyph rectangle: x (9 bits), y (9 bits), width (7 bits), height (7 bits)
        int rect = font.glyphRects[glyph];
        graphics.drawRegion(font.atlas, rect & 0x1FF, rect >> 9 & 0x1FF, rect >> 18 & 0x7F, rect >> 25 & 0x7F, 0, drawX + font.offsetsX[glyph], top + font.offsetsY[glyph], 20);
        // The pen moves by the glyph's advance, not by its region width; the per-glyph offsets
        // only place the region relative to the pen.
        drawX += font.advances[glyph];
      }
      // This reset makes setFont a one-shot choice, so the next call draws in baseFont unless
      // setFont runs again.
      currentFont = baseFont;
    }
  }

  /**
   * The step grows with the distance already covered from start: |current - start| * steps /
   * (steps - 1), halved, with a minimum of 1, and the result stops at target instead of passing
   * it. Example: start 0, current 10, steps 3 and target 100 give 15 >> 1 = 7, so the result is
   * 17. If steps is 1 or less, or current already equals target, current is returned as it is.
   */
  public static int clampToward(int current, int start, int target, int elapsed, int steps)
  {
    int step = 1;
    if ((steps > 1) && (current != target))
    {
      int delta = Math.abs(current - start) * steps / (steps - 1) >> 1;
      if (delta != 0)
        step = delta;
      int next;
      if (current < target)
      {
        next = step + current;
        if (next <= target)
          target = next;
      }
      else
      {
        next = current - step;
        if (next >= target)
          target = next;
      }
      current = target;
    }
    return current;
  }

  /**
   * Sums baseFont advances whatever style or setFont choice is in effect. The result is in drawn,
   * doubled pixels, which is why callers halve it for logical layout; characters with no glyph
   * count as 0.
   */
  public static int stringWidth(int style, String text)
  {
    int width = 0;
    if (baseFont != null)
    {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      BmfFont font = baseFont;
      int length = chars.length;
      for (int k = 0; k < length; k++)
      {
        int glyph = font.glyphIndex(chars[k]);
        if (glyph >= 0)
          width += font.advances[glyph];
      }
    }
    else
    {
      width = Graphics.getStringWidth(0, text);
    }
    return width;
  }

  public static final void drawTextureScaledFull(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // Doubles the source rectangle as well as the destination, so both are given in logical units.
    drawTextureRaw(graphics, image, srcX << 1, srcY << 1, width << 1, height << 1, transform, x << 1, y << 1, anchor);
  }

  public static void resetScrollPosition()
  {
    scrollPosition = 0;
  }

  public static void resetScrollState()
  {
    // Clears the shared offset and alignment so the next list starts at its top with no inherited
    // tag; the scroller's scrollPosition is reset separately by resetScrollPosition.
    scrollOffset = 0;
    textAlign = "";
  }

  public static final void drawTexture(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // Unlike drawTextureScaledFull, this passes every value through unchanged, so callers give
    // device pixels.
    drawTextureRaw(graphics, image, srcX, srcY, width, height, transform, x, y, anchor);
  }

  private static void drawTextureRaw(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
  }

  // Splits text into lines that fit the given width; "|" and "\n" force a break, "^" marks a break point.
  public static String[] wrapText(String text, int maxWidth)
  {
    // stringWidth measures doubled pixels, so the limit is doubled to match, minus an 8-pixel
    // margin when there is room; maxWidth 100 gives a limit of 192.
    int limit = maxWidth << 1;
    if (limit > 8)
      limit -= 8;
    Vector lines = new Vector();
    String line = "";
    int tagged = 0;
    int end = 0;
    int breakPos = 0;
    int lineStart = 0;
    int skipSpace = 0;
    int start = 0;
    // Walks the text one character at a time. start..end is the current character, line holds the
    // unfinished line, breakPos is the offset in line where it may be split, and skipSpace is 1
    // when the character at that break is a space to drop.
    outer:
    while ((end >= 0) && (end < text.length()))
    {
      end++;
      String ch = text.substring(start, end);
      // start..end is one character. '^' is not kept but marks a break point; lineStart moves on
      // past it, so start - lineStart stays an offset in line.
      if (ch.equals("^"))
      {
        skipSpace = 0;
        breakPos = start - lineStart;
        lineStart++;
      }
      else if (ch.equals(" "))
      {
        line = line + ch;
        skipSpace = 1;
        breakPos = start - lineStart;
      }
      else if ((!ch.equals("|")) && (!ch.equals("\n")))
      {
        line = line + ch;
        if (ch.equals("<"))
        {
          // After '<' the width test is skipped. tagged then makes later tests subtract the width
          // of "<H>", so the tag does not count toward the line width.
          tagged = 1;
          start = end;
          continue;
        }
        for (int i = 0; i < breakChars.length; i++)
        {
          if (ch.charAt(0) == breakChars[i])
          {
            // A break character never triggers the width test; it only records that the line may
            // end after it. If it is the last character, the line is added here, because the
            // continue skips the end-of-text flush below.
            if (end == text.length())
              lines.addElement(line);
            breakPos = end - lineStart;
            skipSpace = 0;
            start = end;
            continue outer;
          }
        }
      }
      else
      {
        // '|' or '\n' ends the line outright without keeping the character. If it is the last
        // character, the end-of-text branch below also adds an empty line.
        lines.addElement(line);
        line = "";
        tagged = 0;
        breakPos = 0;
        lineStart = end;
      }
      int width = stringWidth(0, line);
      if (tagged != 0)
        width -= stringWidth(0, "<H>");
      if ((width >= limit) && (end < text.length()))
      {
        // With no break point yet, the last character moves to the next line, so an unbroken run
        // splits just before the character that reached the limit.
        if (breakPos == 0)
        {
          try
          {
            lines.addElement(line.substring(0, line.length() - 1));
            line = line.substring(line.length() - 1);
            lineStart = end - 1;
          }
          catch (Exception e)
          {
          }
        }
        else
        {
          // Before splitting, peeks at the following character. A break character is pulled onto
          // this line so it never starts the next one; a space becomes the new break point and is
          // consumed.
          if (start + 1 < text.length() - 1)
          {
            int next = start + 1;
            String nextCh = text.substring(next, next + 1);
            if (!nextCh.equals(" "))
            {
              for (int i = 0; i < breakChars.length; i++)
              {
                if (nextCh.charAt(0) == breakChars[i])
                {
                  line = line + nextCh;
                  end = next + 1;
                  skipSpace = 0;
                  breakPos = next - lineStart + 1;
                  break;
                }
              }
            }
            else
            {
              line = line + nextCh;
              end = next + 1;
              skipSpace = 1;
              breakPos = next - lineStart;
            }
          }
          try
          {
            // Adds the text before breakPos, keeps the rest (minus a dropped space) as the start
            // of the next line, and advances lineStart by the same amount so breakPos offsets stay
            // aligned with line.
            lines.addElement(line.substring(0, breakPos));
            line = line.substring(skipSpace + breakPos);
            lineStart += skipSpace + breakPos;
          }
          catch (Exception e)
          {
          }
          breakPos = 0;
        }
        tagged = 0;
      }
      else if (end == text.length())
      {
        // End of text with room left, so the remainder is added.
        lines.addElement(line);
      }
      start = end;
    }
    // Empty text never enters the loop and gives an empty array.
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static final String stripAlignTag(String text)
  {
    // Besides returning the text after '>', this stores the bracketed letters in the shared
    // textAlign that the drawers read; any text before '<' is also dropped.
    if ((text.indexOf("<") != -1) && (text.indexOf(">") != -1))
    {
      textAlign = text.substring(1 + text.indexOf("<"), text.indexOf(">"));
      text = text.substring(1 + text.indexOf(">"));
    }
    return text;
  }

  public static int approach(int current, int target, int elapsed, int duration)
  {
    // Always passes elapsed 1 and minStep 1, so each call covers 1/duration of the gap plus one
    // unit: from 0 toward 100 with duration 10 the result is 11. A duration of 1 or less returns
    // current unchanged.
    return approachValue(current, target, 1, duration, 1);
  }

  public static final String[] loadLines(String path)
  {
    String[] lines = null;
    try
    {
      // A missing resource makes readResource return null, and the String constructor then throws;
      // every failure ends with null being returned.
      lines = splitLines(new String(readResource(path), "UTF-8"));
    }
    catch (Exception e)
    {
    }
    return lines;
  }

  private static byte[] readResource(String path)
  {
    byte[] data = null;
    InputStream stream = null;
    try
    {
      stream = ResourceLoader.getResourceAsStream(path);
      if (stream != null)
      {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        // Copies one byte at a time until read returns -1; the finally block closes the stream
        // whether or not reading succeeded.
        for (int value = stream.read(); value >= 0; value = stream.read())
          output.writeByte(value);
        data = buffer.toByteArray();
        buffer.close();
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    return data;
  }

  // Splits CR LF separated text into lines and strips a leading byte order mark.
  private static String[] splitLines(String text)
  {
    if (text == null)
      return null;
    int pos = 0;
    int count = 0;
    while (true)
    {
      pos = text.indexOf("\n", pos);
      if (pos == -1)
        break;
      pos++;
      count++;
    }
    // The array is sized by counting '\n', but lines are cut at '\r' and the next scan starts two
    // characters later, so each line is read as ending in CR LF. Text after the last '\r' is not
    // returned.
    String[] lines = new String[count];
    int index = 0;
    int lineStart = 0;
    while (true)
    {
      int lineEnd = text.indexOf('\r', lineStart);
      if (lineEnd == -1)
        break;
      lines[index] = text.substring(lineStart, lineEnd);
      lineStart = lineEnd + 2;
      index++;
    }
    if ((lines[0] != null) && (lines[0].length() > 0))
    {
      char[] chars = lines[0].toCharArray();
      StringBuffer buffer = new StringBuffer(new String(chars));
      // Integer.hashCode returns the wrapped value, so code is the first character's numeric
      // value; if it matches one of the listed codes, that character is removed.
      Integer first = Integer.valueOf(buffer.charAt(0));
      int code = first.hashCode();
      if ((code == 63) || (code == 65279) || (code == -257))
        buffer.deleteCharAt(0);
      lines[0] = buffer.toString();
    }
    return lines;
  }
}
