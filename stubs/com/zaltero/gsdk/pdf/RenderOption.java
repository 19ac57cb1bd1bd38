// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// options that RenderContext.setOption hands to the native renderer.
package com.zaltero.gsdk.pdf;

public class RenderOption {
}
