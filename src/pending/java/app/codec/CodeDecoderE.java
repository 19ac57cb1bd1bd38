/*
 * Configures DecoderBase for DecodeMode.CODE_E from fixed tables. The symbol table and the mode
 * table are wrapped in LayoutModels with the shared parameters and passed with a shift table and
 * the count 7. No instance fields are added, so behaviour comes entirely from DecoderBase.
 */
package app.codec;

import app.constants.DecodeMode;

public class CodeDecoderE extends DecoderBase  
{
  public CodeDecoderE()
  {
    // The static arrays are filled when the class loads, before this constructor runs. The count 7
    // equals shiftTable's seven entries and is one more than symbolTable's largest value, 6.
    super(
      new LayoutModel(3, 7, 2, 15, symbolTable),
      7,
      new LayoutModel(3, 7, 2, 15, modeTable),
      shiftTable,
      DecodeMode.CODE_E);
  }

  /**
   * Holds 32 packed words of eight values each, 256 values ranging from 0 to 6.
   */
  private static int[] symbolTable = { 
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,0,0),  LayoutModel.pack(2,2,2,2,2,2,2,2), 
    LayoutModel.pack(2,2,2,0,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(2,2,2,2,2,2,2,2), 
    LayoutModel.pack(2,2,2,2,2,2,2,2),  LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,6,0), 
    LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,0,0,0,0,0,0,0),  LayoutModel.pack(0,3,4,4,4,4,4,4), 
    LayoutModel.pack(5,5,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),  LayoutModel.pack(1,1,1,1,1,1,1,1),
    LayoutModel.pack(1,1,3,1,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),
    LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,3), 
    LayoutModel.pack(3,3,3,3,3,3,3,3),  LayoutModel.pack(3,3,3,3,3,3,3,0), 
  };

  /**
   * Holds six packed rows, 48 values in all.
   */
  private static int[] modeTable = { 
    LayoutModel.pack(1,1,0,3,3,3,4,1),
    LayoutModel.pack(1,1,1,1,1,1,2,2),
    LayoutModel.pack(2,2,2,2,2,1,0,1),
    LayoutModel.pack(0,0,0,1,1,1,1,1),
    LayoutModel.pack(5,1,1,1,0,1,0,0),
    LayoutModel.pack(0,1,0,0,0,0,0,0),
  };

  private static int[] shiftTable = { 0,0,1,2,2,2,3 };
}
