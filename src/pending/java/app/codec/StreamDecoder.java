package app.codec;

/**
 * Feeds bytes one at a time through a DecoderBase. State 0 marks the start of a sequence.
 */
public class StreamDecoder
{
  protected DecoderBase model;
  protected int value;
  protected int count;
  protected int state;

  public StreamDecoder(DecoderBase m)
  {
    model = m;
    state = 0;
  }

  /** feeds one byte to the model and returns the new state */
  public int decodeByte(byte data)
  {
    int sym = model.classify(data);
    // value and count are reset only when a new sequence starts, so they describe the sequence in
    // progress.
    if (state == 0)
    {
      count = 0;
      value = model.valueFor(sym);
    }
    state = model.nextState(sym, state);
    count++;
    return state;
  }

  /** get the name of the underlying model */
  public String describe()
  {
    return model.getName();
  }

  /** get the value taken from the model when the current sequence started */
  public int getValue()
  {
    return value;
  }

  /**
   * Leaves value and count as they are; the next decodeByte resets both.
   */
  public void reset()
  {
    state = 0;
  }
}
