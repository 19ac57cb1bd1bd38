/*
 * Wraps a native connected-PDF object reached through JNI calls in ConnectedPDFModuleJNI. Each
 * instance holds a native pointer and passes it, together with the wrapper itself, to every native
 * call. The native pointer is zero once the object is deleted. An ownership flag decides whether
 * delete frees the native object. Objects built from arguments own their native object, and one
 * built from a raw pointer owns it only if told to. The nested ClientInfo wraps a separate native
 * record of client and device fields, with the same pointer, ownership and delete rules.
 */
package com.zaltero.sdk.addon;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Base;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;
import com.zaltero.sdk.common.fxcrt.FileWriterCallback;
import com.zaltero.sdk.pdf.PDFDoc;

public class ConnectedPDF extends Base {
  /**
   * Address of the native object, or zero after delete; transient so it is not serialized.
   */
  private transient long swigCPtr;

  public ConnectedPDF(long cPtr, boolean cMemoryOwn) {
    // Base receives the upcast pointer for its own view, while swigCPtr keeps the pointer of this
    // type for calls made here.
    super(ConnectedPDFModuleJNI.ConnectedPDF_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Static, so it needs no native instance and works from the content key alone.
   */
  public static String getDocURI(String contentKey) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getDocURI__SWIG_0(contentKey);
  }

  public int convertToCDRM(String acl, String contentKey, String fileName) throws PDFException {
    // Uses the content-key overload; the reader-based overload below takes its input from a
    // callback instead.
    return ConnectedPDFModuleJNI.ConnectedPDF_convertToCDRM__SWIG_0(swigCPtr, this, acl, contentKey, fileName);
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before freeing, so a repeated delete never frees the same native
        // object twice.
        swigCMemOwn = false;
        ConnectedPDFModuleJNI.delete_ConnectedPDF(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this wrapper did not own the pointer, so Base always gets to release its own
    // state.
    super.delete();
  }

  public boolean saveAs(String filePath) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_saveAs__SWIG_0(swigCPtr, this, filePath);
  }

  public int convertToCDRM(String acl, FileReaderCallback reader, String drmFilePath) throws PDFException {
    // A null reader is passed as a zero pointer, because getCPtr maps null to 0.
    return ConnectedPDFModuleJNI.ConnectedPDF_convertToCDRM__SWIG_1(swigCPtr, this, acl, FileReaderCallback.getCPtr(reader), reader, drmFilePath);
  }

  public String getDocURI() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getDocURI__SWIG_1(swigCPtr, this);
  }

  public boolean saveAs(FileWriterCallback writer) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_saveAs__SWIG_1(swigCPtr, this, FileWriterCallback.getCPtr(writer), writer);
  }

  public ConnectedPDF(String filePath, String acl, String contentKey, String endPoint) throws PDFException {
    // Each public constructor builds a new native object and owns it, so delete or finalize will
    // free it.
    this(ConnectedPDFModuleJNI.new_ConnectedPDF__SWIG_0(filePath, acl, contentKey, endPoint), true);
  }

  public ConnectedPDF(String acl, String contentKey, String endPoint, FileReaderCallback reader) throws PDFException {
    this(ConnectedPDFModuleJNI.new_ConnectedPDF__SWIG_1(acl, contentKey, endPoint, FileReaderCallback.getCPtr(reader), reader), true);
  }

  public ConnectedPDF(String acl, String contentKey, String endPoint, PDFDoc document) throws PDFException {
    this(ConnectedPDFModuleJNI.new_ConnectedPDF__SWIG_2(acl, contentKey, endPoint, PDFDoc.getCPtr(document), document), true);
  }

  public ConnectedPDF(ConnectedPDF src) {
    // Creates a separate native copy that this wrapper owns; a null src is passed as pointer 0.
    this(ConnectedPDFModuleJNI.new_ConnectedPDF__SWIG_3(getCPtr(src), src), true);
  }

  public static long getCPtr(ConnectedPDF obj) {
    // Returns 0 for null, so native calls receive a null pointer rather than a Java exception.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static String getClientIDFromServer(String client_name, ClientInfo client_info) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getClientIDFromServer(client_name, ClientInfo.getCPtr(client_info), client_info);
  }

  public static String getUserTokenFromServer(String acl, String contentKey, byte[] pageInfo) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getUserTokenFromServer(acl, contentKey, pageInfo);
  }

  public int convertToCPDF(String acl, String contentKey) throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_convertToCPDF(swigCPtr, this, acl, contentKey);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getACL() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getACL(swigCPtr, this);
  }

  public String getContentKey() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getContentKey(swigCPtr, this);
  }

  public PDFDoc getDocument() throws PDFException {
    // Each call returns a new PDFDoc wrapper that owns the native document handle it receives.
    return new PDFDoc(ConnectedPDFModuleJNI.ConnectedPDF_getDocument(swigCPtr, this), true);
  }

  public String getEndpoint() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getEndpoint(swigCPtr, this);
  }

  public String getOwnerEmail() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getOwnerEmail(swigCPtr, this);
  }

  public String getOwnerName() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getOwnerName(swigCPtr, this);
  }

  public String getUserToken() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getUserToken(swigCPtr, this);
  }

  public String getVersionID() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_getVersionID(swigCPtr, this);
  }

  public boolean isCDRM() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_isCDRM(swigCPtr, this);
  }

  public boolean isCPDF() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_isCPDF(swigCPtr, this);
  }

  public boolean isEmpty() {
    // Unlike most accessors here, it declares no PDFException.
    return ConnectedPDFModuleJNI.ConnectedPDF_isEmpty(swigCPtr, this);
  }

  public boolean isOwner() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_isOwner(swigCPtr, this);
  }

  public String refreshVersionID() throws PDFException {
    // Returns the version identifier produced by the native refresh; getVersionID reads the stored
    // one.
    return ConnectedPDFModuleJNI.ConnectedPDF_refreshVersionID(swigCPtr, this);
  }

  public int removeCDRM() throws PDFException {
    return ConnectedPDFModuleJNI.ConnectedPDF_removeCDRM(swigCPtr, this);
  }

  public int setACL(String acl) throws PDFException {
    // The int result comes straight from the native call.
    return ConnectedPDFModuleJNI.ConnectedPDF_setACL(swigCPtr, this, acl);
  }

  public void setUserToken(String user_token) throws PDFException {
    // Sets the token stored on the native object; getUserToken reads the stored value.
    ConnectedPDFModuleJNI.ConnectedPDF_setUserToken(swigCPtr, this, user_token);
  }

  /**
   * Does not extend Base, so it keeps its own pointer and ownership flag.
   */
  public static class ClientInfo {
    private transient long swigCPtr;
    /**
     * True when this wrapper must free the native record; delete sets it to false before freeing.
     */
    protected transient boolean swigCMemOwn;

    public ClientInfo(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public synchronized void delete() {
      // Same guard as the outer delete: the native record is freed at most once, and the pointer
      // is cleared after that.
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ConnectedPDFModuleJNI.delete_ConnectedPDF_ClientInfo(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public ClientInfo() {
      // Allocates a new native record owned by this wrapper.
      this(ConnectedPDFModuleJNI.new_ConnectedPDF_ClientInfo(), true);
    }

    public static long getCPtr(ClientInfo obj) {
      // Returns 0 for null, so getClientIDFromServer can receive a missing ClientInfo as a zero
      // pointer.
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    public String getDevice_id() {
      // Every getter reads its field from the native record on each call, so values are not cached
      // on the Java side.
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_id_get(swigCPtr, this);
    }

    public String getDevice_model() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_model_get(swigCPtr, this);
    }

    public String getDevice_name() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_name_get(swigCPtr, this);
    }

    public String getMac_address() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_mac_address_get(swigCPtr, this);
    }

    public String getOs() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_os_get(swigCPtr, this);
    }

    public String getProduct_language() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_language_get(swigCPtr, this);
    }

    public String getProduct_name() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_name_get(swigCPtr, this);
    }

    public String getProduct_vendor() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_vendor_get(swigCPtr, this);
    }

    public String getProduct_version() {
      return ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_version_get(swigCPtr, this);
    }

    public void setDevice_id(String value) {
      // Every setter writes straight into the native record, so a later getter call returns the
      // new value.
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_id_set(swigCPtr, this, value);
    }

    public void setDevice_model(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_model_set(swigCPtr, this, value);
    }

    public void setDevice_name(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_device_name_set(swigCPtr, this, value);
    }

    public void setMac_address(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_mac_address_set(swigCPtr, this, value);
    }

    public void setOs(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_os_set(swigCPtr, this, value);
    }

    public void setProduct_language(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_language_set(swigCPtr, this, value);
    }

    public void setProduct_name(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_name_set(swigCPtr, this, value);
    }

    public void setProduct_vendor(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_vendor_set(swigCPtr, this, value);
    }

    public void setProduct_version(String value) {
      ConnectedPDFModuleJNI.ConnectedPDF_ClientInfo_product_version_set(swigCPtr, this, value);
    }

  }

}
