/*
 * Shows the fields of the shared object in sRef as a scrolling list and lets each one be edited
 * through reflection. onCreate checks both statics, then builds a ListView whose adapter gathers
 * fields by walking the class chain. Each row shows a field's name, type and current value.
 * Tapping the value opens a dialog built from the ValueSelector that getSelector picks for that
 * field. Pressing OK writes the new value back into sRef, runs sRefresher and redraws the list.
 * The nested selector classes each pair an input view with a way to turn its state back into a
 * boxed value.
 */
package com.ralvavan.utils.debug;

import view.utils.Pixels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.graphics.AQColorUtils;

import androidx.annotation.ColorInt;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lists every non-final field of sRef and lets the user edit it in a dialog. Callers
 * must set sRef and sRefresher before starting it, and both are cleared when it finishes.
 */
public class ModelEditor extends Activity
{
    /**
     * Run after every successful write so the owner of sRef can react to the changed field.
     */
    public static Runnable sRefresher;
    /**
     * Object whose fields are read and written by reflection; the adapter constructor and every
     * row bind read it.
     */
    public static Object sRef;

    /**
     * getView supplies the dialog body and getValue is read only when OK is pressed. A null from
     * getValue means there is nothing to write.
     */
    private interface ValueSelector
    {
        Object getValue();
        View getView();
    }

    /**
     * Backs the list with one row per collected field, in the order the class walk found them.
     */
    private class ModelEditorAdaptor extends BaseAdapter
    {
        List<Field> _fields = new ArrayList<Field>();

        /**
         * Reads sRef, so it can only be built after onCreate has rejected a null reference.
         */
        public ModelEditorAdaptor()
        {
            Class<?> cls = sRef.getClass();

            // The loop stops at the class with no superclass, so fields declared on the root class
            // are never listed. Subclass fields come before inherited ones.
            while (cls.getSuperclass() != null)
            {
                addAllFields(cls);
                cls = cls.getSuperclass();
            }
        }

        private void addAllFields(Class<?> cls)
        {
            for (Field field : cls.getDeclaredFields())
            {
                int mod = field.getModifiers();
                // Non-public fields are made accessible first so that the later get and set calls
                // on them do not throw IllegalAccessException.
                if (!Modifier.isPublic(mod))
                    field.setAccessible(true);
                // Static non-final fields pass this test as well; reading them through sRef still
                // works because the instance argument is ignored for statics.
                if (!Modifier.isFinal(mod))
                    _fields.add(field);
            }
        }

        public View getView(int position, View convertView, ViewGroup 
        		parent) 
        {
            ModelEditorItemView view = (ModelEditorItemView)convertView;
            final Field item = (Field)getItem(position);

            // A recycled row may still carry a colour tint and a contrasting text colour from a
            // colour field. These are reset to the default text colour taken from _name. The reset
            // is skipped when the new field is itself a colour, because that branch sets both
            // anyway.
            if (view == null)
                view = new ModelEditorItemView(ModelEditor.this);
            else if (!isColorField(item))
            {
            	//for recycling
                view._value.getBackground().setColorFilter(null);
            	view._value.setTextColor(view._name.getTextColors().getDefaultColor());
            }
            
            try
            {
                view._name.setText(item.getName());
                view._type.setText(item.getType().toString());
                // Field.get boxes primitives, so an int field yields an Integer here; that is why
                // the casts below are safe for colour and enum fields.
                final Object value = item.get(sRef);
                
                if (isColorField(item))
                {
                	// For example, a colour of 0xFF336699 tints the button with that colour and
                	// shows the text "ff336699".
                	int color = (Integer)value;
                	
                	view._value.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                	view._value.setTextColor(AQColorUtils.getVibrantColorFromBackground(color));
                	view._value.setText(Integer.toHexString(color));
                }
                else if (isEnumInt(item) )
                {
                	EnumInt e = item.getAnnotation(EnumInt.class);
                	int iValue = (Integer)value;
                	
                	// Shows the name of the entry whose value equals the field. If several entries
                	// share that value, the last one wins.
                	for (int i = 0; i < e.entries().length; ++i)
                	{
                		enums.EnumEntry entry = e.entries()[i];
                		
                		if (entry.value() == iValue)
                			view._value.setText(entry.name());
                	}
                }
                else
                	view._value.setText(String.valueOf(value));
                
                // Null fields get no click listener, because getSelector needs the runtime class
                // of a non-null value.
                if (value != null)
                {
                    view._value.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        	try
                        	{
                        		// A fresh selector is built on every tap, seeded with the value
                        		// captured when this row was bound.
                        		final ValueSelector selector = getSelector(ModelEditor.this, item, value);
                        		
                        		if (selector != null)
                        		{
                                    AlertDialog.Builder alert = new AlertDialog.Builder(ModelEditor.this);

                                    alert.setTitle("Edit " + item.getName());
                                    alert.setView(selector.getView());
                                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                        	try
                                        	{
	                                        	final Object newValue = selector.getValue();
	                                        	
	                                        	// TextDisplayer returns null, so for read-only types
	                                        	// the dialog simply closes without writing anything.
	                                        	if (newValue != null)
	                                        	{
	                                        		// The order is write, then notify the owner, then
	                                        		// invalidate the list so every row re-reads its
	                                        		// field from sRef.
	                                        		item.set(sRef, newValue);
	                                        		sRefresher.run();
	                                        		notifyDataSetInvalidated();
	                                        	}
                                        	}
                                        	catch (Exception e)
                                        	{
                                        		// Parse failures end up here. Examples are empty
                                        		// text or "1.5" typed into an int field, which make
                                        		// valueOf throw NumberFormatException; the field is
                                        		// left unchanged.
                                        		Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ModelEditorAdaptor", "Error : ", e);
                                        	}
                                        }
                                    });

                                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // Canceled.
                                            dialog.cancel();
                                        }
                                    });

                                    alert.show();
                        		}
                        		else
                        			throw new RuntimeException("No selector for type " + item.getType());
                        	}
                        	catch (Exception e)
                        	{
                        		Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ModelEditorAdaptor", "Error : ", e);
                        	}
                        }
                    });
                }
            }
            catch (Exception e)
            {
        		Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ModelEditorAdaptor", "Error : ", e);
        		// A row whose field could not be read or bound is logged and returned as null.
        		view =null;
            }
            
            return view;
        }

        @Override
        public int getCount()
        {
            return _fields.size();
        }

        @Override
        public Object getItem(int position)
        {
            return _fields.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The field's hashCode serves as the row id.
            return _fields.get(position).hashCode();
        }
    }

    /**
     * Lays out three equal-weight columns: the field name, its type, and a button showing the
     * value.
     */
    private static class ModelEditorItemView extends LinearLayout
    {
        public TextView _name;
        public TextView _type;
        public Button   _value;

        public ModelEditorItemView(Context ctx)
        {
            super(ctx);
            addView(_name = new TextView(ctx)
            {
            	{
            		setLayoutParams(new LayoutParams(
            		    LayoutParams.WRAP_CONTENT,
            		    LayoutParams.WRAP_CONTENT,
            		    1.0f));
            	}
            });
            
            addView(_type = new TextView(ctx)
            {
            	{
            		setLayoutParams(new LayoutParams(
            		    LayoutParams.WRAP_CONTENT,
            		    LayoutParams.WRAP_CONTENT,
            		    1.0f));
            	}
            });
            
            addView(_value = new Button(ctx)
            {
            	{
            		setLayoutParams(new LayoutParams(
            		    LayoutParams.WRAP_CONTENT,
            		    LayoutParams.WRAP_CONTENT,
            		    1.0f));
            		
            		// Long values are kept to one line and cut with an ellipsis after about 8 ems,
            		// so rows keep one height.
            		setEllipsize(TextUtils.TruncateAt.END);
            		setMaxEms(8);
            		setSingleLine();
            	}
            });            
        }
    }
    
    /**
     * Chooses the editor from the runtime class of the boxed value, plus the field's annotations.
     * The colour and enum checks come before the plain int check, so annotated int fields get
     * their own editors. Any type not matched falls through to the read-only TextDisplayer.
     */
    static ValueSelector getSelector(
			Context ctx,
			Field field,
			Object value)
    {
		final Class<?> cls = value.getClass();
		
		if (cls == boolean.class || cls == Boolean.class)
		{
			return new BooleanValueSelector(ctx, value);
		}
		else if (isColorField(field))
		{
			return new ColorValueSelector(ctx, value);
		}
		else if (isEnumInt(field))
		{
			return new EnumIntValueSelector(ctx, field.getAnnotation(EnumInt.class), value);
		}
		else if (cls == int.class || cls == Integer.class)
		{
			return new IntValueSelector(ctx, value);
		}
		else if (cls == long.class || cls == Long.class)
		{
			return new LongValueSelector(ctx, value);
		}
		else if (cls == float.class || cls == Float.class)
		{
			return new FloatValueSelector(ctx, value);
		}
		else if (cls == double.class || cls == Double.class)
		{
			return new DoubleValueSelector(ctx, value);
		}
		else if (cls == String.class)
		{
			return new TextValueSelector(ctx, value);
		}
		else
			return new TextDisplayer(ctx, value);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Fails before any adapter is built, since the adapter constructor would dereference sRef.
        if (sRef == null || sRefresher == null)
        	throw new RuntimeException("ModelEditor called without setting _ref or _refresher");
        
        setContentView(new ListView(this)
        {
            {
                setAdapter(new ModelEditorAdaptor());
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Cleared only when the editor is left for good: a stopped editor comes back with the same
    	// adapter, and a turned one is created again, and both still read sRef and the refresher.
    	if (isFinishing())
    	{
    		ModelEditor.sRef = null;
    		ModelEditor.sRefresher = null;
    	}
    }
    
    private static boolean isColorField(Field field)
    {
    	return field.getType() == int.class && field.getAnnotation(ColorInt.class) != null;
    }
    
    /**
     * Same rule as isColorField but for the EnumInt annotation. A field with both annotations is
     * treated as a colour in getView and getSelector.
     */
    private static boolean isEnumInt(Field field)
    {
    	return field.getType() == int.class && field.getAnnotation(EnumInt.class) != null;
    }
    
    private static class IntValueSelector extends SignedValueSelector
	{
        public IntValueSelector(Context ctx, Object value)
        {
        	super(ctx, value);
        }

		@Override
		public Object getValue()
		{
			// Parses the typed text; invalid or out-of-range text throws NumberFormatException,
			// which the OK handler logs.
			return Integer.valueOf(_view.getText().toString());
		}
    }
    
    private static class LongValueSelector extends SignedValueSelector
    {
        public LongValueSelector(Context ctx, Object value)
        {
        	super(ctx, value);
        }

        @Override
        public Object getValue()
        {
        	return Long.valueOf(_view.getText().toString());
        }
    }
    
    private static class FloatValueSelector extends DecimalValueSelector
	{
        public FloatValueSelector(Context ctx, Object value)
        {
        	super(ctx, value);
        }

		@Override
		public Object getValue()
		{
			return Float.valueOf(_view.getText().toString());
		}
    }
    
    private static class DoubleValueSelector extends DecimalValueSelector
	{
        public DoubleValueSelector(Context ctx, Object value)
        {
        	super(ctx, value);
        }

		@Override
		public Object getValue()
		{
			return Double.valueOf(_view.getText().toString());
		}
    }
    
    private static class BooleanValueSelector implements ValueSelector
	{
    	private CheckBox _view;
    	
        public BooleanValueSelector(Context ctx, Object defaultValue)
        {
        	_view = new CheckBox(ctx)
        	{
        		{
        			// Unboxes the current value, so the box starts in the field's present state.
        			setChecked((Boolean)defaultValue);
        		}
        	};
        }

		@Override
		public Object getValue()
		{
			return _view.isChecked();
		}

		@Override
		public View getView()
		{
			return _view;
		}
    }
    
    private static class EnumIntValueSelector implements ValueSelector
	{
        Spinner _spinner;
        
        public EnumIntValueSelector(
        		final Context ctx,
        		final EnumInt prototype,
        		final Object value)
        {
        	// 8 is converted by Pixels.toPixels before being used as padding.
        	final int padding = Pixels.toPixels(8);
        	
        	BaseAdapter adapter = new BaseAdapter()
        	{
				@Override
				public int getCount()
				{
					return prototype.entries().length;
				}

				@Override
				public Object getItem(int position)
				{
					return prototype.entries()[position].name();
				}

				@Override
				public long getItemId(int position)
				{
					// Returns the entry's value rather than the position; getValue later reads
					// this back as the field's new value.
					return prototype.entries()[position].value();
				}

				@Override
				public View getView(int position, View v, ViewGroup parent)
				{
					TextView tv = (TextView)v;
					
					if (tv == null)
					{
						tv = new TextView(ctx)
						{
							{
		        				setPadding(padding, padding, padding, padding);
							}
						};
					}
					
					tv.setText(getItem(position).toString());
					return tv;
				}
			};
			
			_spinner = new Spinner(ctx)
			{
				{
					setAdapter(adapter);
    				setPadding(padding, padding, padding, padding);
				}
			};
			
			// Preselects the entry matching the stored value. For example, entries with values {0,
			// 5, 9} and a value of 5 select position 1. Without a match, setSelection is not
			// called here.
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				if (adapter.getItemId(i) == (Integer)value)
				{
					_spinner.setSelection(i);
					break;
				}
			}
        }

		@Override
		public Object getValue()
		{
			// Narrows the long item id back to int so it can be set on the int field.
			return (int)_spinner.getSelectedItemId();
		}

		@Override
		public View getView()
		{
			return _spinner;
		}
    }
    
    private static abstract class DecimalValueSelector extends TextValueSelector
    {
    	public DecimalValueSelector(Context ctx, Object defaultValue)
        {
    		super(ctx, defaultValue);
            // The decimal and signed flags let a decimal point and a minus sign be typed.
            _view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        @Override
        public View getView()
        {
        	return _view;
        }
    }
    
    private static abstract class SignedValueSelector extends TextValueSelector
    {
        public SignedValueSelector(Context ctx, Object defaultValue)
        {
        	super(ctx, defaultValue);
            // Replaces the input type set by TextValueSelector before the dialog is shown.
            _view.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
    }
    
    private static class TextValueSelector implements ValueSelector
	{
        protected EditText _view;
        
        /**
         * Seeds the text box with String.valueOf of the current value, so numbers appear in their
         * usual Java form.
         */
        public TextValueSelector(Context ctx, Object defaultValue)
        {
        	final int padding = Pixels.toPixels(8);
        	_view = new EditText(ctx)
        	{{
        		setText(String.valueOf(defaultValue));
        		setPadding(padding, padding, padding, padding);
        	}};
        }

		@Override
		public Object getValue()
		{
			return _view.getText().toString();
		}

		@Override
		public View getView()
		{
			return _view;
		}
    }
    
    private static class TextDisplayer implements ValueSelector
	{
        protected TextView _view;
        
        public TextDisplayer(Context ctx, Object defaultValue)
        {
        	final int padding = Pixels.toPixels(8);
        	_view = new TextView(ctx)
        	{{
        		setText(String.valueOf(defaultValue));
        		setPadding(padding, padding, padding, padding);
        	}};
        }

		@Override
		public Object getValue()
		{
			// Null tells the OK handler to skip the write, making this a display-only editor.
			return null;
		}

		@Override
		public View getView()
		{
			return _view;
		}
    }

    /**
     * _curColor holds the ARGB value being edited. Each bar rewrites one byte of it and repaints
     * _preview.
     */
    private static class ColorValueSelector implements ValueSelector
    {
    	LinearLayout _root;
        View _preview;
        SeekBar _seekBarR;
        SeekBar _seekBarG;
        SeekBar _seekBarB;
        SeekBar _seekBarA;
        int _curColor;
        
        public ColorValueSelector(Context ctx, Object value)
        {
        	// The value is the boxed int of a field marked @ColorInt.
        	_curColor = (Integer)value;
        	final int margin = Pixels.toPixels(8);
        	
        	_root = new TableLayout(ctx)
            {{
                setPadding(margin, margin, margin, margin);

            	addView(new TableRow(ctx)
            	{
            		{
            			addView(new TextView(ctx)
						{
            				{
            					setText("Preview");
            				}
						});
            			
            			addView(_preview = new View(ctx)
            			{
	                        {
	                        	setLayoutParams(new TableRow.LayoutParams(
       						    LayoutParams.WRAP_CONTENT,
       						    LayoutParams.MATCH_PARENT,
                                 1.0f));
	
	                        	((TableRow.LayoutParams)getLayoutParams()).setMargins(margin, 0, margin, 0);
	                        }
            			});
            		}
            	});
            	
            	addView(new TableRow(ctx)
            	{
            		{
            			addView(new TextView(ctx)
						{
            				{
            					setText("A");
            				}
						});
            			// The component index counts bytes from the low end: 0 is blue, 1 green, 2
            			// red and 3 alpha.
            			addView(_seekBarA = getSeekBar(ctx, 3));
            		}
            	});
            	
            	addView(new TableRow(ctx)
            	{
            		{
            			addView(new TextView(ctx)
						{
            				{
            					setText("R");
            				}
						});
            			addView(_seekBarR = getSeekBar(ctx, 2));
            		}
            	});
            	
            	addView(new TableRow(ctx)
            	{
            		{
            			addView(new TextView(ctx)
						{
            				{
            					setText("G");
            				}
						});
            			addView(_seekBarG = getSeekBar(ctx, 1));
            		}
            	});
            	
            	addView(new TableRow(ctx)
            	{
            		{
            			addView(new TextView(ctx)
						{
            				{
            					setText("B");
            				}
						});
            			addView(_seekBarB = getSeekBar(ctx, 0));
            		}
            	});
            }};
            
            // Set after the table is built, because _preview is only assigned inside the table's
            // initializer.
            _preview.setBackgroundColor(_curColor);
        }
        
        private SeekBar getSeekBar(
        		final Context ctx,
        		final int component)
        {
        	return new SeekBar(ctx)
        	{{
        		setMax(255);
        		// Extracts one byte. For 0x80FF4020, component 3 gives 0x80 (the mask drops the
        		// sign-extended bits) and component 2 gives 0xFF.
        		setProgress((_curColor >> (component * 8)) & 0xFF);
        		setLayoutParams(new TableRow.LayoutParams(
       		    TableRow.LayoutParams.WRAP_CONTENT,
       		    TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        		
        		setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        		{
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
						
					}
					
					@Override
					public void onProgressChanged(
							SeekBar seekBar,
							int progress,
							boolean fromUser)
					{
						// Clears the byte and puts the new progress in its place. For example,
						// with component 1 and progress 0x10, 0x80FF4020 becomes 0x80FF0020 and
						// then 0x80FF1020.
						int mask = 0xFF << (component * 8);
						_curColor = (~mask & _curColor) | (progress << (component * 8));
						_preview.setBackgroundColor(_curColor);
					}
				});
        	}};
        }
        
		@Override
		public Object getValue()
		{
			// Returns the colour as edited so far, boxed as an Integer for the int field.
			return _curColor;
		}

		@Override
		public View getView()
		{
			return _root;
		}
    }
}
