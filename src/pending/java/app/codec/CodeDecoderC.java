/*
 * Configures DecoderBase for DecodeMode.CODE_C. It uses the same LayoutModel parameters as the
 * other decoders, so only the table contents, the count 6 and the mode differ. The class adds no
 * instance fields, and all decoding behaviour is inherited from DecoderBase.
 */
package app.codec;

import app.constants.DecodeMode;

public class CodeDecoderC extends DecoderBase
{
  public CodeDecoderC()
  {
    // Static initialization finishes before any constructor call, so these arrays are already
    // filled. The count 6 matches shiftTable's six entries and sits one above symbolTable's
    // largest value of 5.
    super(
      new LayoutModel(3, 7, 2, 15, symbolTable),
      6,
      new LayoutModel(3, 7, 2, 15, modeTable),
      shiftTable,
      DecodeMode.CODE_C);
  }

  /**
   * Holds 32 packed words of eight values, 256 in all. The trailing comma is allowed in a Java
   * array initializer and adds no element.
   */
  private static int[] symbolTable = { 
    LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,5,5),  LayoutModel.pack(4,4,4,4,4,4,4,4), 
    LayoutModel.pack(4,4,4,5,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),
    LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),
    LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),
    LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),
    LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(5,5,5,5,5,5,5,5),  LayoutModel.pack(5,5,5,5,5,5,1,3), 
    LayoutModel.pack(5,5,5,5,5,5,5,5),  LayoutModel.pack(5,5,5,5,5,5,5,5),  LayoutModel.pack(5,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,0,0),
    LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,0,5), 
  };

  /**
   * Holds five packed rows, 40 values in all.
   */
  private static int[] modeTable = { 
    LayoutModel.pack(3,4,3,5,0,1,1,1),
    LayoutModel.pack(1,1,1,1,2,2,2,2),
    LayoutModel.pack(2,2,0,1,0,1,1,1),
    LayoutModel.pack(1,1,0,1,1,1,3,1),
    LayoutModel.pack(3,1,1,1,0,0,0,0),
  };

  private static int[] shiftTable = { 2,2,2,3,1,0 };
}
