/*
 * Configures DecoderBase for DecodeMode.CODE_D. It wraps a symbol table and a mode table in
 * LayoutModels built with the shared parameters and adds a shift table and the count 4. The class
 * adds no instance fields of its own, so StreamDecoder can drive any instance through DecoderBase
 * alone.
 */
package app.codec;

import app.constants.DecodeMode;

public class CodeDecoderD extends DecoderBase  
{
  public CodeDecoderD()
  {
    // The arrays are initialized at class load, ahead of this call. The count 4 equals
    // shiftTable's length and exceeds symbolTable's largest value, 3, by one.
    super(
      new LayoutModel(3, 7, 2, 15, symbolTable),
      4,
      new LayoutModel(3, 7, 2, 15, modeTable),
      shiftTable,
      DecodeMode.CODE_D);
  }

  /**
   * Holds 32 packed words of eight values each, 256 values ranging from 0 to 3.
   */
  private static int[] symbolTable = { 
    LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,0,0),  LayoutModel.pack(1,1,1,1,1,1,1,1), 
    LayoutModel.pack(1,1,1,0,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),
    LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),
    LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),
    LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1), 
    LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,0,0), 
    LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,2,2,2,2,2,2,2), 
    LayoutModel.pack(2,2,2,2,2,3,3,3),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2), 
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,3,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2), 
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,0), 
  };

  /**
   * Holds two packed rows, 16 values in all.
   */
  private static int[] modeTable = { 
    LayoutModel.pack(1,0,3,1,1,1,1,1),
    LayoutModel.pack(2,2,2,2,1,1,0,0),
  };

  private static int[] shiftTable = { 0,1,2,0 };
}
