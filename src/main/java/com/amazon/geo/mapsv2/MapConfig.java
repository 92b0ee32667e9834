package com.amazon.geo.mapsv2;

public final class MapConfig {

  public static final class MapException extends RuntimeException {

    /**
     * Constructs a MapException without any message or cause.
     */
    public MapException() {
      super();
    }
    
    /**
     * Constructs a MapException with the specified message.
     *
     * @param message The exception message.
     */
    public MapException(final String message) {
      super(message);
    }

    /**
     * Constructs a MapException with the specified message and cause.
     *
     * @param message The exception message.
     * @param cause The exception cause.
     */
    public MapException(final String message, final Throwable cause) {
      super(message, cause);
    }

    /**
     * Constructs a MapException with the specified cause.
     *
     * @param cause The exception cause.
     */
    public MapException(final Throwable cause) {
      super(cause);
    }
  }

  public static final class Flags {

    public static final Flags DEFAULT;
    public static final Flags FULL;

    public static final class FlagsBuilder {
      /**
       * initial has no public setter, so builders outside this package leave isEnabled false.
       */
      boolean initial = false;
      public boolean extended = false;
      public boolean compact = false;
      public boolean legacy = false;

      public final Flags build() {
        return new Flags(this);
      }
    }

    static {
      FlagsBuilder flags = new FlagsBuilder();
      // FULL gives isActive and isVisible true, with isEnabled and isLocked false. DEFAULT gives
      // all four false.
      flags.extended = true;
      flags.compact = true;
      FULL = flags.build();
      DEFAULT = new FlagsBuilder().build();
    }

    public final boolean isEnabled;
    public final boolean isActive;
    public final boolean isVisible;
    public final boolean isLocked;

    private Flags(final FlagsBuilder builder) {
      this.isEnabled = builder.initial;
      // Either extended or initial makes isActive true.
      this.isActive = builder.extended | builder.initial;
      this.isVisible = builder.compact;
      this.isLocked = builder.legacy;
    }
  }

  /**
   * A shared static setting. setCurrent is unsynchronised and accepts null, which getCurrent then
   * returns.
   */
  private static Flags current = Flags.DEFAULT;

  public static void setCurrent(final Flags updated) {
    current = updated;
  }

  public static Flags getCurrent() {
    return current;
  }
}
