/*
 * Parses a decimal float from `s[start, end)` without creating substrings. It accepts an optional
 * sign, digits with at most one dot, and an optional exponent. It builds a long mantissa and a
 * base-10 exponent, then scales with the power tables. Malformed or out-of-range input gives NaN.
 * Afterwards `getPosition` reports where parsing stopped, so callers can continue scanning from
 * there.
 */
package art.color.planet.paint.paint.svg;

class FloatParser {
  private int position;

  int getPosition() {
    return this.position;
  }

  /**
   * Entry i equals 10^i, for i from 0 to 38.
   */
  private static final float[] positivePowers = {1.0f, 10.0f, 100.0f, 1000.0f, 10000.0f, 100000.0f, 1000000.0f, 1.0E7f, 1.0E8f, 1.0E9f, 1.0E10f, 1.0E11f, 1.0E12f, 1.0E13f, 1.0E14f, 1.0E15f, 1.0E16f, 1.0E17f, 1.0E18f, 1.0E19f, 1.0E20f, 1.0E21f, 1.0E22f, 1.0E23f, 1.0E24f, 1.0E25f, 1.0E26f, 1.0E27f, 1.0E28f, 1.0E29f, 1.0E30f, 1.0E31f, 1.0E32f, 1.0E33f, 1.0E34f, 1.0E35f, 1.0E36f, 1.0E37f, 1.0E38f};
  private static final float[] negativePowers = {1.0f, 0.1f, 0.01f, 0.001f, 1.0E-4f, 1.0E-5f, 1.0E-6f, 1.0E-7f, 1.0E-8f, 1.0E-9f, 1.0E-10f, 1.0E-11f, 1.0E-12f, 1.0E-13f, 1.0E-14f, 1.0E-15f, 1.0E-16f, 1.0E-17f, 1.0E-18f, 1.0E-19f, 1.0E-20f, 1.0E-21f, 1.0E-22f, 1.0E-23f, 1.0E-24f, 1.0E-25f, 1.0E-26f, 1.0E-27f, 1.0E-28f, 1.0E-29f, 1.0E-30f, 1.0E-31f, 1.0E-32f, 1.0E-33f, 1.0E-34f, 1.0E-35f, 1.0E-36f, 1.0E-37f, 1.0E-38f};

  float parseFloat(String s, int start, int end) {
    this.position = start;
    if (start >= end) {
      return Float.NaN;
    }
    char c = s.charAt(start);
    boolean minus = false;
    if (c != '+') {
      if (c == '-') {
        minus = true;
        this.position++;
      }
    } else {
      this.position++;
    }

    // Index just after any sign. The dot offset is measured from here.
    int startPos = this.position;
    long mantissa = 0;
    int mantissaDigits = 0;
    // zeros seen after a significant digit, not yet multiplied into the mantissa
    int pendingZeros = 0;
    int leadingZeros = 0;
    boolean dotPresent = false;
    int dotPosition = 0;
    while (this.position < end) {
      char c2 = s.charAt(this.position);
      // Zeros before the first nonzero digit only count as leading. Later zeros are held in
      // `pendingZeros` until another nonzero digit follows, so trailing zeros go into the exponent
      // rather than the mantissa.
      if (c2 == '0') {
        if (mantissaDigits == 0) {
          leadingZeros++;
        } else {
          pendingZeros++;
        }
      } else if (c2 >= '1' && c2 <= '9') {
        mantissaDigits += pendingZeros;
        while (pendingZeros > 0) {
          // Above this bound, multiplying by 10 would exceed the long range.
          if (mantissa > 922337203685477580L) {
            return Float.NaN;
          }
          mantissa *= 10;
          pendingZeros--;
        }
        if (mantissa > 922337203685477580L) {
          return Float.NaN;
        }
        mantissa = mantissa * 10 + (c2 - '0');
        mantissaDigits++;
        // A negative mantissa means the addition wrapped past the long range.
        if (mantissa < 0) {
          return Float.NaN;
        }
      } else {
        if (c2 != '.' || dotPresent) {
          break;
        }
        dotPosition = this.position - startPos;
        dotPresent = true;
      }
      this.position++;
    }

    if (dotPresent && this.position == dotPosition + 1) {
      return Float.NaN;
    }
    // Input such as "0" or "000" gives mantissa 0 with one digit, so the result is 0.
    if (mantissaDigits == 0) {
      if (leadingZeros == 0) {
        return Float.NaN;
      }
      mantissaDigits = 1;
    }
    // Example "12.50": mantissa 125, 3 digits, dot at offset 2, one pending zero. With the dot, e
    // = 2 - 0 - 3 = -1, so the result is 125 × 0.1 = 12.5. Without a dot, as in "300", e = 2,
    // giving 3 × 100.
    int e = pendingZeros;
    if (dotPresent) {
      e = dotPosition - leadingZeros - mantissaDigits;
    }

    if (this.position < end) {
      c = s.charAt(this.position);
      if (c == 'E' || c == 'e') {
        this.position++;
        if (this.position == end) {
          return Float.NaN;
        }
        c = s.charAt(this.position);
        boolean expMinus = false;
        boolean noExponent = false;
        if (c == '+') {
          this.position++;
        } else if (c == '-') {
          expMinus = true;
          this.position++;
        } else if (c < '0' || c > '9') {
          // not an exponent: leave the position on the 'E'
          this.position--;
          noExponent = true;
        }

        if (!noExponent) {
          int exponentStart = this.position;
          int exponent = 0;
          while (this.position < end) {
            char c3 = s.charAt(this.position);
            if (c3 < '0' || c3 > '9') {
              break;
            }
            if (exponent > 922337203685477580L) {
              return Float.NaN;
            }
            exponent = (exponent * 10) + (c3 - '0');
            this.position++;
          }
          if (this.position == exponentStart) {
            return Float.NaN;
          }
          if (expMinus) {
            e -= exponent;
          } else {
            e += exponent;
          }
        }
      }
    }

    // The decimal magnitude of the result. Outside [-44, 39] the method returns NaN rather than
    // infinity or zero.
    int totalExponent = mantissaDigits + e;
    if (totalExponent <= 39 && totalExponent >= -44) {
      // A mantissa wider than 24 bits is rounded here.
      float f = mantissa;
      if (mantissa != 0) {
        // Because `mantissaDigits` is at least 1 and the total is at most 39, a positive e is at
        // most 38 and stays inside the table.
        if (e > 0) {
          f *= positivePowers[e];
        } else if (e < 0) {
          // Below 1e-38 the table runs out, so 20 powers at a time are applied first in double:
          // "1e-40" becomes 1e-20, then is multiplied by 1e-20.
          while (e < -38) {
            f = (float) (f * 1.0E-20d);
            e += 20;
          }
          f *= negativePowers[-e];
        }
      }
      // The sign is applied last, so "-0" yields -0.0f.
      return minus ? -f : f;
    }
    return Float.NaN;
  }
}
