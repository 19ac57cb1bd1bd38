package com.zaltero.gsdk.pdf.form;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Represents a PDF form.
 */
public class PDFForm {

    /**
     * Right in the center.
     */
    public static final int ALIGNMENT_CENTER = 1;
    /**
     * Left justify.
     */
    public static final int ALIGNMENT_LEFT = 0;
    /**
     * Right justify.
     */
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * The native form pointer. 0 means the form is invalid, and every public method except
     * endFormFiller checks it first and throws 9999.
     */
    private long mFormHandle = 0;
    private PDFDocument mDocument = null;
    /**
     * Caches PDFFormField wrappers by full name, so repeated lookups give the same Java object for
     * a field.
     */
    protected HashMap<String, Object> mFormFileds = null;
    /**
     * Caches PDFFormControl wrappers by native control handle, so each control keeps one wrapper.
     */
    protected HashMap<Long, Object> mFormControls = null;
    private PDFFormFiller mFormFiller = null;

    protected PDFForm(PDFDocument doc, long formHandle) {
        this.mFormHandle = formHandle;
        this.mDocument = doc;

        this.mFormFileds = new HashMap<String, Object>();
        this.mFormControls = new HashMap<Long, Object>();
    }

    /**
     * Reads FileHandler's non-public getFileMode through reflection. Any reflection failure is
     * only printed and gives -1, which the import methods reject and the export methods accept.
     */
    private int getFileMode(FileHandler fileHandler) {
        int result = -1;

        try {
            Class<?> cls = FileHandler.class;
            Method m1 = cls.getDeclaredMethod("getFileMode");
            m1.setAccessible(true);

            try {
                // The unboxing cast throws NullPointerException if the method returns null. That
                // exception is not caught here.
                result = (Integer) m1.invoke(fileHandler);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            m1.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void empty() {
        // This locks on the map itself, so it throws if clear() has already set the map to null.
        // The null test inside the lock cannot prevent that.
        synchronized (this.mFormControls) {
            if (this.mFormControls != null && !this.mFormControls.isEmpty()) {
                this.mFormControls.clear();
            }
        }
    }

    private static PDFForm getForm(PDFDocument doc, long formHandle) {
        return new PDFForm(doc, formHandle);
    }

    /**
     * Zeroes the handle first, so public methods fail with 9999 from then on. Then it empties both
     * caches and drops them.
     */
    private void clear() {
        this.mFormHandle = 0;

        synchronized (this.mFormControls) {
            this.mFormControls.clear();
            // After this, any method that locks mFormControls throws NullPointerException.
            this.mFormControls = null;
        }

        synchronized (this.mFormFileds) {
            this.mFormFileds.clear();
            this.mFormFileds = null;
        }
    }

    /**
     * Returns the cached wrapper for handle, or creates and caches one. Check and insert happen
     * under one lock, so two threads never create two wrappers for the same handle.
     */
    protected PDFFormControl getFormControlFromMap(Long handle) {
        synchronized (this.mFormControls) {
            PDFFormControl formControl = (PDFFormControl) this.mFormControls.get(handle);
            if (formControl != null) {
                return formControl;
            }

            formControl = new PDFFormControl(this, handle);
            mFormControls.put(handle, formControl);

            return formControl;
        }
    }

    /**
     * Returns the native pointer of this form.
     *
     * @return The native pointer of this form.
     */
    public long getHandle() {
        return this.mFormHandle;
    }

    /**
     * Gets the document containing this form.
     *
     * @return The document object.
     */
    public PDFDocument getDocument() {
        return this.mDocument;
    }

    /**
     * Counts the number of fields with names matching the specified one.
     *
     * @param fieldName name of the field.
     * @return The total number the fields with specified name.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public int countFields(String fieldName) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // Output holder for the native call, which writes the count into this object.
        Integer fieldCount = new Integer(0);

        int retValue = Na_countFields(this.mFormHandle, fieldName, fieldCount);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }

        return fieldCount;
    }

    // Field accessing.

    /**
     * Gets a form field by its name and index.
     *
     * @param fieldName The fullname of the field.
     * @param index     The index of the field.
     * @return The form field.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public PDFFormField getField(String fieldName, int index) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // A negative index returns null without calling native code, so it does not throw.
        if (index < 0) {
            return null;
        }

        Integer fieldType = new Integer(0);
        Integer errorCode = new Integer(0);

        String fullName = Na_getField(this.mFormHandle, fieldName, index, fieldType, errorCode);
        // -14 means no field at that name and index. It gives null instead of an exception.
        if (errorCode != 0 && errorCode != -14) {
            throw new PDFException(errorCode);
        }
        if (errorCode == -14) {
            return null;
        }

        // The cache key is the full name returned by native code, not fieldName. A partial name
        // and the full name therefore share one wrapper.
        synchronized (this.mFormFileds) {
            PDFFormField formField = (PDFFormField) this.mFormFileds.get(fullName);
            if (formField != null) {
                return formField;
            }

            formField = new PDFFormField(fullName, fieldType);
            formField.setForm(this);
            this.mFormFileds.put(fullName, formField);

            return formField;
        }
    }

    /**
     * Adds a field to page.
     *
     * @param page              The page to add control
     * @param field             The field
     * @param rect              position for form control
     * @return The newly added form control.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public PDFFormControl addField(PDFPage page, PDFFormField field, RectF rect) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // Also rejects a page whose native handle is already 0, so native code never receives a
        // freed page.
        if (page == null || page.getHandle() == 0 || field == null || rect == null) {
            throw new PDFException(-9);
        }

        Long controlHandle = new Long(0);
        int retValue = Na_addField(this.mFormHandle, page.getHandle(),
                field.getName(), field.getType(), rect, controlHandle);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }

        // bind field to this form
        field.setForm(this);

        // add control to formcontrols
        PDFFormControl control = getFormControlFromMap(controlHandle);

        return control;
    }

    /**
     * Removes a field.
     *
     * @param field             The field
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void removeField(PDFFormField field) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (field == null) {
            throw new PDFException(-9);
        }

        // The native field is removed, but its cached wrapper stays in mFormFileds.
        int retValue = Na_removeField(this.mFormHandle, field.getName());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Gets a form control at a specific position in a PDF page.
     *
     * @param page      The page.
     * @param pagePos   A PointF object, page coordinates.
     * @param tolerance float, a tolerance value that is used to
     *                  determine activeness.
     * @param option    option is formed by combining the active option
     *                  constants with OR operation.
     * @return The control object or null if not found.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public PDFFormControl getControlAtPos(PDFPage page, PointF pagePos, float tolerance, int option) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (page == null || page.getHandle() == 0 || pagePos == null ||
                option < 0 || option > 6) {
            throw new PDFException(-9);
        }

        Long controlHandle = new Long(0);

        int retValue = Na_getControlAtPos(this.mFormHandle, page.getHandle(), pagePos.x,
                pagePos.y, tolerance, option, controlHandle);
        // -14 means no control at the position. The method returns null for it instead of
        // throwing.
        if (retValue != 0 && retValue != -14) {
            throw new PDFException(retValue);
        }
        if (retValue == -14) {
            return null;
        }

        // Native code may report the same control for different positions, so the map hands back
        // the existing wrapper.
        PDFFormControl formFiller = getFormControlFromMap(controlHandle);

        return formFiller;
    }

    /**
     * Gets a form control at a specific position in a PDF page.
     * The only difference between the two methods GetControlAtPos and
     * GetControlAtDevicePos is the type of parameter. Using GetControlAtPos, the
     * location is specified by page coordinates; while using
     * GetControlAtDevicePos, the location is specified by an object representing a device
     * position, a transformation of page coordinates.
     *
     * @param page      The page.
     * @param matrix    The device information, containing information such as width,
     *                  height, scrolling offset and rotation, etc.
     * @param devicePos A Point object, device coordinates respect to the
     *                  device.
     * @param tolerance float, a tolerance value that is used to
     *                  determine activeness.
     * @param option    option is formed by combining the active option
     *                  constants with OR operation.
     * @return The control object if the field control is found, or null otherwise.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public PDFFormControl getControlAtDevicePos(PDFPage page, Matrix matrix,
                                                Point devicePos, float tolerance, int option) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (page == null || page.getHandle() == 0 || devicePos == null ||
                matrix == null ||
                option < 0 || option > 6) {
            throw new PDFException(-9);
        }

        Long controlHandle = new Long(0);

        int retValue = Na_getControlAtDevicePos(this.mFormHandle, page.getHandle(), matrix,
                devicePos.x, devicePos.y, tolerance, option, controlHandle);
        if (retValue != 0 && retValue != -14) {
            throw new PDFException(retValue);
        }
        if (retValue == -14) {
            return null;
        }

        PDFFormControl formControl = getFormControlFromMap(controlHandle);

        return formControl;
    }

    /**
     * Gets the default appearance.
     *
     * @return The default appearance
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public DefaultAppearance getDefaultAppearance() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        DefaultAppearance da = new DefaultAppearance();

        int retValue = Na_getDefaultAppearance(this.mFormHandle, da);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }

        return da;
    }

    /**
     * Gets the alignment for form fill, equal to the 'q' key in the
     * form dictionary.
     *
     * @return The align flag. One of the following values:<br>
     * <li>{@link #ALIGNMENT_CENTER ALIGNMENT_CENTER}</li>
     * <li>{@link #ALIGNMENT_LEFT ALIGNMENT_LEFT}</li>
     * <li>{@link #ALIGNMENT_RIGHT ALIGNMENT_RIGHT}</li>
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public int getAlignment() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        Integer aligment = new Integer(0);

        int retValue = Na_getAlignment(this.mFormHandle, aligment);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }

        return aligment;
    }

    /**
     * Whether need to construct appearances.
     *
     * @return True means need to construct appearances, False otherwise.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public boolean needConstructAppearances() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        Integer errorCode = new Integer(0);

        boolean need = Na_needConstructAppearances(this.mFormHandle, errorCode);
        if (errorCode != 0) {
            throw new PDFException(errorCode);
        }

        return need;
    }

    // Operations.

    /**
     * Validates field name.
     *
     * @param name   The field name to be validated.
     * @param option A <code>FormControl</code> option constant.
     * @return The validation result.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public boolean validateFieldName(String name, int option) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (name == null || name.trim().length() == 0
                || option < 0 || option > 6) {
            throw new PDFException(-9);
        }

        Integer errorCode = new Integer(0);

        boolean valide = Na_validateFieldName(this.mFormHandle, name, option, errorCode);
        if (errorCode != 0) {
            throw new PDFException(errorCode);
        }

        return valide;
    }

    /**
     * Gets fields in calculation order.
     * See: {@link #setFieldsInCalculationOrder(String[])}.
     *
     * @return The array of field names.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public String[] getFieldsInCalculationOrder() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        Integer errorCode = new Integer(0);

        String[] names = Na_getFieldsInCalculationOrder(this.mFormHandle, errorCode);
        if (errorCode != 0) {
            throw new PDFException(errorCode);
        }

        return names;
    }

    /**
     * Reset form fields.
     *
     * @param fieldNames  An array of field names to be reset.
     * @param dotInclude  If True: the fields in array will be included;
     *                    otherwise, the fields will be exclueded.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void reset(String[] fieldNames, boolean dotInclude) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        int retValue = Na_reset(this.mFormHandle, fieldNames, dotInclude);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    // Modifications.

    /**
     * Sets default appearance for new controls of the form.
     *
     * @param defaultAppearance The def appearance
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void setDefaultAppearance(DefaultAppearance defaultAppearance) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (defaultAppearance == null) {
            throw new PDFException(-9);
        }

        // When bit 0 of flags is set, a font is required, so fontSize must be positive and font
        // must be non-null with a live handle.
        if (((defaultAppearance.flags & 0x1) == 1) && (defaultAppearance.fontSize <= 0 || defaultAppearance.font == null || defaultAppearance.font.getHandle() == 0)) {
            throw new PDFException(-9);
        }

        int retValue = Na_setDefaultAppearance(this.mFormHandle, defaultAppearance);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Sets alignment.
     *
     * @param alignFlag The align flag to be set.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void setAlignment(int alignFlag) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // Accepts only LEFT (0) to RIGHT (2), so values 0, 1 and 2 are valid.
        if (alignFlag < PDFForm.ALIGNMENT_LEFT || alignFlag > PDFForm.ALIGNMENT_RIGHT) {
            throw new PDFException(-9);
        }

        int retValue = Na_setAlignment(this.mFormHandle, alignFlag);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Sets flag for whether need to construct appearances.
     * <p/>
     * If "construct_flag" argument is set to "TRUE", "NeedConstructAppearances"
     * function will return TRUE.
     *
     * @param need True means need to construct appearances, false otherwise.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void setConstructAppearancesFlag(boolean need) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        int retValue = Na_setConstructAppearances(mFormHandle, need);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Sets a new name for the field specified by field's current name.
     * Returns true if succeed, otherwise or the field does not exist,
     * return false.
     *
     * @param oldFieldName The old name to be set.
     * @param newFieldName The new name to be set.
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public boolean renameField(String oldFieldName, String newFieldName)
            throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (oldFieldName == null || oldFieldName.trim().length() == 0
                || newFieldName == null || newFieldName.trim().length() == 0) {
            throw new PDFException(-9);
        }

        int retValue = Na_renameField(this.mFormHandle, oldFieldName, newFieldName);
        // -14 means oldFieldName does not exist, so the method returns false and leaves the cache
        // as it is.
        if (retValue != 0 && retValue != -14) {
            throw new PDFException(retValue);
        }
        if (retValue == -14) {
            return false;
        }

        synchronized (this.mFormFileds) {
            PDFFormField formField = (PDFFormField) this.mFormFileds.get(oldFieldName);
            if (formField != null) {
                this.mFormFileds.remove(oldFieldName);
            }
            // The old wrapper keeps the name it was created with, so it is dropped from the cache
            // and a later getField creates a wrapper with the new name.

            return true;
        }
    }

    /**
     * Sets field names calculation order.
     * Actually, the form field calculation order is specified by the root of
     * the form, with a "CO" dictionary entry. We can use this function and
     * "get_field_fields_in_calculation_order" to get and set the order of the calculation
     * of form field values.
     *
     * @param fieldNames An array of field names sizeof fieldCount. The fields
     *                   may be of any type. If one or more fields are not contained in
     *                   the original calculation, return false. It will throw if
     *                   fields are invalid.
     * @throws PDFException If the form is invalid, fields are invalid, or with
     *                      any other error (use PDFError).
     */
    public boolean setFieldsInCalculationOrder(String[] fieldNames) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // An empty array is rejected here before native code is called.
        if (fieldNames == null || fieldNames.length <= 0) {
            throw new PDFException(-9);
        }

        int retValue = Na_setFieldsInCalculationOrder(this.mFormHandle, fieldNames);
        if (retValue != 0 && retValue != -14) {
            throw new PDFException(retValue);
        }

        // -14 from native code means some names are not in the calculation order. It becomes
        // false.
        return retValue != -14;
    }

    /**
     * Begins a form filler. It just tells the rendering engine that the document
     * needs to be changed and should reparsed after that. The form filler that only
     * uses for viewing mode is unnecessary.
     *
     * @return The form filler.
     * @throws PDFException If the form is invalid, or fail to render page.
     */
    public PDFFormFiller beginFormFiller() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        // At most one filler per form. Later calls return the same object until endFormFiller.
        if (mFormFiller != null) {
            return mFormFiller;
        }

        Long formFillerHandle = new Long(0);

        int retValue = Na_beginFormFiller(this.mFormHandle, formFillerHandle);
        if (retValue != 0) {
            throw new PDFException(retValue);
        }

        mFormFiller = new PDFFormFiller(this, formFillerHandle);

        return this.mFormFiller;
    }

    /**
     * Ends form filler.
     *
     * @throws PDFException If the form is invalid, or with any other error
     *                      (use PDFError).
     */
    public void endFormFiller() throws PDFException {
        // This does not check mFormHandle. It only needs a filler that was begun and still has a
        // handle.
        if (mFormFiller == null || mFormFiller.getHandle() == 0) {
            throw new PDFException(-9);
        }

        // mFormFiller is dropped after ending, so a later beginFormFiller begins a new filler.
        int retValue = Na_endFormFiller(mFormFiller.getHandle());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
        mFormFiller = null;
    }

    /**
     * Exports form data to FDF.
     *
     * @param fileHandler A file descriptor for FDF.
     * @throws PDFException If the form is invalid, file descriptor is invalid, or with any other error
     *                      (use PDFError).
     * @see #importFromFDF(FileHandler)
     */
    public void exportToFDF(FileHandler fileHandler) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (fileHandler == null || fileHandler.getHandle() == 0) {
            throw new PDFException(-9);
        }

        // Mode 1 is refused for export and required for import. An unreadable mode (-1) therefore
        // passes the export check.
        if (getFileMode(fileHandler) == 1) {
            throw new PDFException(-1);
        }

        int retValue = Na_exportToFDF(this.mFormHandle, fileHandler.getHandle());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Imports form field information from a specified FDF file. That is,
     * import FDF data into the associated PDF document. The structure of the FDF
     * file that is used here is corresponding to each existing form field in
     * associated PDF document.
     *
     * @param fileHandler A file descriptor for FDF.
     * @throws PDFException If the form is invalid, file descriptor is invalid, or with any other error
     *                      (use PDFError).
     * @see #exportToFDF(FileHandler)
     */
    public void importFromFDF(FileHandler fileHandler) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (fileHandler == null || fileHandler.getHandle() == 0) {
            throw new PDFException(-9);
        }

        // Anything but mode 1, including -1 from a reflection failure, fails with -1.
        if (getFileMode(fileHandler) != 1) {
            throw new PDFException(-1);
        }

        int retValue = Na_importFromFDF(this.mFormHandle, fileHandler.getHandle());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Exports form data to XML.
     *
     * @param fileHandler A file descriptor for XFDF.
     * @throws PDFException If the form is invalid, file descriptor is invalid, or with any other error
     *                      (use PDFError).
     * @see #importFromXML(FileHandler)
     */
    public void exportToXML(FileHandler fileHandler) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (fileHandler == null || fileHandler.getHandle() == 0) {
            throw new PDFException(-9);
        }

        if (getFileMode(fileHandler) == 1) {
            throw new PDFException(-1);
        }

        int retValue = Na_exportToXML(this.mFormHandle, fileHandler.getHandle());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Imports form field information from a specified XFDF file. In other words,
     * import XFDF data into the associated PDF document. The XFDF data here
     * is only a portion of the real XFDF data, with the restriction: each
     * existing form field in associated PDF document should have a corresponding
     * data wrap in the XFDF file to do the mapping.
     *
     * @param fileHandler A file descriptor for XFDF.
     * @throws PDFException If the form is invalid, file descriptor is invalid, or with any other error
     *                      (use PDFError).
     * @see #exportToXML(FileHandler)
     */
    public void importFromXML(FileHandler fileHandler) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(9999);
        }

        if (fileHandler == null || fileHandler.getHandle() == 0) {
            throw new PDFException(-9);
        }

        if (getFileMode(fileHandler) != 1) {
            throw new PDFException(-1);
        }

        int retValue = Na_importFromXML(this.mFormHandle, fileHandler.getHandle());
        if (retValue != 0) {
            throw new PDFException(retValue);
        }
    }

    /**
     * Results come back through the Integer out-parameters, and the full field name is the return
     * value.
     */
    protected native String Na_getField(long formHandle, String fieldName,
                                        int index, Integer fieldType,
                                        Integer errorCode);

    protected native int Na_addField(long formHandle, long pageHandle,
                                     String fieldName, int fieldType, RectF rect,
                                     Long controlHandle);

    protected native int Na_removeField(long formHandle, String fieldName);

    protected native int Na_getControlAtPos(long formHandle,
                                            long pageHandle, float pos_x, float pos_y,
                                            float tolerance, int option,
                                            Long controlHandle);

    protected native int Na_getControlAtDevicePos(long formHandle,
                                                  long pageHandle, Matrix matrix,
                                                  int startX, int startY, float tolerance, int option,
                                                  Long controlHandle);

    protected native int Na_getDefaultAppearance(long formHandle,
                                                 DefaultAppearance defaultAppearance);

    protected native int Na_getAlignment(long formHandle, Integer alignFlag);

    protected native boolean Na_needConstructAppearances(long formHandle,
                                                         Integer errorCode);

    protected native boolean Na_validateFieldName(long formHandle,
                                                  String fieldName, int option, Integer errorCode);

    protected native String[] Na_getFieldsInCalculationOrder(long formHandle,
                                                             Integer errorCode);

    protected native int Na_reset(long formHandle, String[] fieldNames,
                                  boolean include);

    protected native int Na_setDefaultAppearance(long formHandle,
                                                 DefaultAppearance defaultAppearance);

    protected native int Na_setAlignment(long formHandle, int alignFlag);

    protected native int Na_setConstructAppearances(long formHandle, boolean flag);

    protected native int Na_renameField(long formHandle, String oldName,
                                        String newName);

    protected native int Na_setFieldsInCalculationOrder(long formHandle,
                                                        String[] fieldNames);

    protected native int Na_beginFormFiller(long formHandle, Long formFillerHandle);

    protected native int Na_endFormFiller(long formFillerHandle);

    protected native int Na_exportToFDF(long formHandle, long fileHandle);

    protected native int Na_importFromFDF(long formHandle, long fileHandle);

    protected native int Na_exportToXML(long formHandle, long fileHandle);

    protected native int Na_importFromXML(long formHandle, long fileHandle);

    protected native int Na_countFields(long formHandle, String fullName,
                                        Integer fieldsCount);

    /**
     * Replaces any wrapper cached under the control's handle with the given one.
     */
    private void setFormControl(PDFFormControl formControl) {
        Long keyHandle = new Long(formControl.getHandle());
        synchronized (this.mFormControls) {

            this.mFormControls.remove(keyHandle);
            this.mFormControls.put(keyHandle, formControl);
        }
    }

    /**
     * Replaces any wrapper cached under the field's name with the given one.
     */
    private void setFormField(PDFFormField formField) {
        String key = formField.getName();
        synchronized (this.mFormFileds) {
            this.mFormFileds.remove(key);
            this.mFormFileds.put(key, formField);
        }
    }

    private void setFormFiller(PDFFormFiller formFiller) {
        this.mFormFiller = formFiller;
    }

}
