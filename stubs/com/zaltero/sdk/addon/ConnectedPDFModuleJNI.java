// Stand-in for the native layer of the newer PDF SDK's Connected PDF add-on (com.zaltero.sdk is
// neither in the project nor served; see common/Library). The add-on's engine and its rights server
// are not rebuilt: these are the JNI entry points that addon/ConnectedPDF calls, with no library
// behind them, so each call fails (UnsatisfiedLinkError) and no document is opened, converted or
// granted rights.
package com.zaltero.sdk.addon;

import com.zaltero.sdk.common.fxcrt.FileReaderCallback;
import com.zaltero.sdk.common.fxcrt.FileWriterCallback;
import com.zaltero.sdk.pdf.PDFDoc;

public class ConnectedPDFModuleJNI {

  public static final native long ConnectedPDF_SWIGUpcast(long arg0);
  public static final native String ConnectedPDF_getDocURI__SWIG_0(String arg0);
  public static final native int ConnectedPDF_convertToCDRM__SWIG_0(long arg0, ConnectedPDF arg1, String arg2, String arg3, String arg4);
  public static final native void delete_ConnectedPDF(long arg0);
  public static final native boolean ConnectedPDF_saveAs__SWIG_0(long arg0, ConnectedPDF arg1, String arg2);
  public static final native int ConnectedPDF_convertToCDRM__SWIG_1(long arg0, ConnectedPDF arg1, String arg2, long arg3, FileReaderCallback arg4, String arg5);
  public static final native String ConnectedPDF_getDocURI__SWIG_1(long arg0, ConnectedPDF arg1);
  public static final native boolean ConnectedPDF_saveAs__SWIG_1(long arg0, ConnectedPDF arg1, long arg2, FileWriterCallback arg3);
  public static final native long new_ConnectedPDF__SWIG_0(String arg0, String arg1, String arg2, String arg3);
  public static final native long new_ConnectedPDF__SWIG_1(String arg0, String arg1, String arg2, long arg3, FileReaderCallback arg4);
  public static final native long new_ConnectedPDF__SWIG_2(String arg0, String arg1, String arg2, long arg3, PDFDoc arg4);
  public static final native long new_ConnectedPDF__SWIG_3(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getClientIDFromServer(String arg0, long arg1, ConnectedPDF.ClientInfo arg2);
  public static final native String ConnectedPDF_getUserTokenFromServer(String arg0, String arg1, byte[] arg2);
  public static final native int ConnectedPDF_convertToCPDF(long arg0, ConnectedPDF arg1, String arg2, String arg3);
  public static final native String ConnectedPDF_getACL(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getContentKey(long arg0, ConnectedPDF arg1);
  public static final native long ConnectedPDF_getDocument(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getEndpoint(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getOwnerEmail(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getOwnerName(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getUserToken(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_getVersionID(long arg0, ConnectedPDF arg1);
  public static final native boolean ConnectedPDF_isCDRM(long arg0, ConnectedPDF arg1);
  public static final native boolean ConnectedPDF_isCPDF(long arg0, ConnectedPDF arg1);
  public static final native boolean ConnectedPDF_isEmpty(long arg0, ConnectedPDF arg1);
  public static final native boolean ConnectedPDF_isOwner(long arg0, ConnectedPDF arg1);
  public static final native String ConnectedPDF_refreshVersionID(long arg0, ConnectedPDF arg1);
  public static final native int ConnectedPDF_removeCDRM(long arg0, ConnectedPDF arg1);
  public static final native int ConnectedPDF_setACL(long arg0, ConnectedPDF arg1, String arg2);
  public static final native void ConnectedPDF_setUserToken(long arg0, ConnectedPDF arg1, String arg2);
  public static final native void delete_ConnectedPDF_ClientInfo(long arg0);
  public static final native long new_ConnectedPDF_ClientInfo();
  public static final native String ConnectedPDF_ClientInfo_device_id_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_device_model_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_device_name_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_mac_address_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_os_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_product_language_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_product_name_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_product_vendor_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native String ConnectedPDF_ClientInfo_product_version_get(long arg0, ConnectedPDF.ClientInfo arg1);
  public static final native void ConnectedPDF_ClientInfo_device_id_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_device_model_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_device_name_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_mac_address_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_os_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_product_language_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_product_name_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_product_vendor_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
  public static final native void ConnectedPDF_ClientInfo_product_version_set(long arg0, ConnectedPDF.ClientInfo arg1, String arg2);
}
