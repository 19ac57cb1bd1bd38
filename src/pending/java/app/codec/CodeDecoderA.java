/*
 * Configures DecoderBase for DecodeMode.CODE_A with fixed tables: a symbol table and a mode table,
 * each wrapped in a LayoutModel with identical parameters, plus a shift table and the count 5. The
 * class adds no instance fields, so an instance can be handed to StreamDecoder, which drives it
 * one byte at a time.
 */
package app.codec;

import app.constants.DecodeMode;

public class CodeDecoderA extends DecoderBase
{
  public CodeDecoderA()
  {
    // The static tables are filled when the class loads, before this constructor runs. The count 5
    // equals shiftTable's length and is one more than the largest symbolTable value.
    super(
      new LayoutModel(3, 7, 2, 15, symbolTable),
      5,
      new LayoutModel(3, 7, 2, 15, modeTable),
      shiftTable,
      DecodeMode.CODE_A);
  }

  /**
   * Holds 32 packed words of eight values each, 256 values in all, ranging from 0 to 4.
   */
  private static int[] symbolTable = { 
     LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,0,0),  LayoutModel.pack(1,1,1,1,1,1,1,1), 
     LayoutModel.pack(1,1,1,0,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),
     LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(2,2,2,2,2,2,2,2),
     LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
     LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
     LayoutModel.pack(2,2,2,2,2,2,2,1),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),
     LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,4,4,4,4,4,4,4),  LayoutModel.pack(4,3,3,3,3,3,3,3), 
     LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3), 
     LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3), 
     LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3), 
     LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,0)
  };

  /**
   * Holds three packed rows, 24 values in all.
   */
  private static int[] modeTable = { 
    LayoutModel.pack(1,0,0,3,1,1,1,1),
    LayoutModel.pack(1,1,2,2,2,2,2,1),
    LayoutModel.pack(1,0,0,0,0,0,0,0)
  };

  private static int[] shiftTable = { 0,1,1,2,0 };
}
