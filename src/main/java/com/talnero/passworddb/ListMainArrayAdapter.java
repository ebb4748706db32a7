package com.talnero.passworddb;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row adapter for the main list. The values array only sets the row count; each row's name, type
 * and target index come from m_tTabMapping by position, so the mapping needs at least as many
 * rows. m_tApp and m_Activity must be set before the first getView.
 */
public class ListMainArrayAdapter extends ArrayAdapter<String>
{
    public final String[] m_saValues;
    private final Context m_tContext;
    public MainActivity m_Activity;
    public BaseApplication m_tApp;

    public ListMainArrayAdapter(Context context, String[] values)
    {
        super(context, R.layout.activity_main_list, values);

        // Keep a copy of the values and context to be able to use it later
        m_tContext = context;
        m_saValues = values;
    }

    // Display the current item on the main screen
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater;
        View rowView;
        TextView textView;
        ImageView imageView;
        Button btnEntryDetails;
        Button btnEntryDelete;
        int type;

        // Create the row view
        inflater = (LayoutInflater) m_tContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every row is inflated anew.
        rowView = inflater.inflate(R.layout.activity_main_list, parent, false);

        // Grab the controls
        textView = rowView.findViewById(R.id.lvw_lblName);
        imageView = rowView.findViewById(R.id.lvw_imgIcon);
        // Makes the icon square by copying the layout height into the width before layout happens.
        imageView.getLayoutParams().width = imageView.getLayoutParams().height;
        btnEntryDetails = rowView.findViewById(R.id.lvw_btnFolderDetails);
        btnEntryDelete = rowView.findViewById(R.id.lvw_btnDeleteEntry);

        // The type for this item (mapping column 2)
        type = m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColType, position);

        // And add the name (mapping column 1) to the control (we use the HTML way so we can style and escape characters)
        textView.setText(Html.fromHtml("<b>" + m_tApp.m_tTabMapping.GetValue(BaseApplication.m_ciMappingColName, position).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</b>"));

        // If this is a folder (type 0), it gets a details button
        if(type != ClassTree.TREE_ICONINDEX_FOLDER)
        {
            btnEntryDetails.setVisibility(View.GONE);
        }
        else
        {
            if(m_tApp.m_bShowButtons)
            {
                btnEntryDetails.setVisibility(View.VISIBLE);
            }
            else
            {
                btnEntryDetails.setVisibility(View.GONE);
            }
            // The position is stored in the tag so the click handler looks up the mapping row at
            // click time rather than capturing it.
            btnEntryDetails.setTag(position);
            btnEntryDetails.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Integer iIndex;
                    int iSubIndex;

                    // Show the details of that folder (mapping column 0 holds the index)
                    iIndex = (Integer) view.getTag();
                    iSubIndex = m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iIndex);
                    m_Activity.ShowEntryDetails(iSubIndex);
                }
            });
        }

        // If this is the add button (-3), up folder (-2) or empty list (-1) then we don't need a delete button
        if((type == ClassTree.TREE_ICONINDEX_ADDENTRY) || (type == ClassTree.TREE_ICONINDEX_FOLDERUP)
                || (type == ClassTree.TREE_ICONINDEX_EMPTY))
        {
            btnEntryDelete.setVisibility(View.GONE);
        }
        else
        {
            if(m_tApp.m_bShowButtons)
            {
                btnEntryDelete.setVisibility(View.VISIBLE);
            }
            else
            {
                btnEntryDelete.setVisibility(View.GONE);
            }
            btnEntryDelete.setTag(position);
            btnEntryDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Integer iIndex;
                    int iSubIndex;

                    // Delete this entry
                    iIndex = (Integer) view.getTag();
                    iSubIndex = m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iIndex);
                    m_Activity.DeleteEntry(iSubIndex);
                }
            });
        }

        // Load in all of the correct icons
        if(type == ClassTree.TREE_ICONINDEX_EMPTY)
        {
            imageView.setImageResource(R.drawable.ic_entry_empty);
        }
        else if(type == ClassTree.TREE_ICONINDEX_FOLDERUP)
        {
            imageView.setImageResource(R.drawable.ic_entry_folderup);
        }
        else if(type == ClassTree.TREE_ICONINDEX_FOLDER)
        {
            imageView.setImageResource(R.drawable.ic_entry_folder);
        }
        else if(type == ClassTree.TREE_ICONINDEX_ENTRY)
        {
            imageView.setImageResource(R.drawable.ic_entry_entry);
        }
        else if(type == ClassTree.TREE_ICONINDEX_KEY)
        {
            imageView.setImageResource(R.drawable.ic_entry_key);
        }
        else if(type == ClassTree.TREE_ICONINDEX_FILE)
        {
            imageView.setImageResource(R.drawable.ic_entry_file);
        }
        else if(type == ClassTree.TREE_ICONINDEX_TABLE)
        {
            imageView.setImageResource(R.drawable.ic_entry_table);
        }
        else if(type == ClassTree.TREE_ICONINDEX_ADDENTRY)
        {
            imageView.setImageResource(R.drawable.ic_entry_add);
        }

        // Return this item
        return rowView;
    }
}
