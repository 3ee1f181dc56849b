/*
 * Lets the user pick cooking instructions from a searchable multi-choice list, add new ones to
 * storage, and return the picked texts to the caller. The selection lives in
 * addedCookingInstructions as plain strings, seeded from the "cookingInstructions" intent extra.
 * Each search or save rebuilds the list through updateAdapter, which then calls updateSelection to
 * re-check the rows whose text is selected. OK returns the strings under the same extra with
 * result code COOKING_INSTRUCTION; back and Cancel return RESULT_CANCELED.
 */
package com.pelbeno.siiopa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.dao.CookingInstructionDAO;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CookingInstructionEntryActivity extends SimpleViewActivity {

	/**
	 * Result code set by doOk, so the caller can tell a confirmed pick from a cancel.
	 */
	public static final int COOKING_INSTRUCTION = 801;
	private EditText tfCookingInstruction;
	/**
	 * Current search text; updateAdapter lists every instruction when StringUtils.isEmpty holds
	 * for it, and otherwise searches by it.
	 */
	private String description;
	private ListView listView;
	private CookingInstructionArrayAdapter adapter;
	/**
	 * Descriptions now shown in the list, replaced on each updateAdapter call; the duplicate check
	 * in saveCookingInstruction looks only here.
	 */
	private ArrayList<String> instructions;
	/**
	 * Selected texts, kept apart from the list so a selection survives filtering and rebuilds;
	 * matching is by text, not by row.
	 */
	private ArrayList<String> addedCookingInstructions = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = (ListView)this.findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		    	// Each tap toggles the row's text in the selection, while the ListView keeps the
		    	// row's checked state itself.
		    	cookingInstructionSelected(position, (String)listView.getItemAtPosition(position));	
		    }  
		}); 
		
		SearchView searchView = (SearchView)this.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String name) {
				// When StringUtils.isEmpty holds for the submitted text, the filter is cleared,
				// the full list reloaded and the event reported handled.
				if(StringUtils.isEmpty(name)) {
					description = null;
					updateAdapter();
					return true;
				}
				doSearchInstructionByName(name);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String name) {
				// Every keystroke reloads from the DAO with the new text as the filter.
				doSearchInstructionByName(name);
				return false;
			}
		});
		Button btnSave = (Button) findViewById(R.id.btnSaveCookingInstruction);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCookingInstruction();
			}
		});
		
		tfCookingInstruction =(EditText)findViewById(R.id.tfCookingInstruction);
		Button ok = ((Button) findViewById(R.id.btnOk));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doOk();
			}
		});
		Button cancel = ((Button) findViewById(R.id.btnCancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// Instructions chosen earlier arrive here and become the starting selection, so they show
		// checked once the list loads.
		ArrayList<String> cookingInstructions = getIntent().getStringArrayListExtra("cookingInstructions");
		if(cookingInstructions != null && cookingInstructions.size() > 0) {
			addedCookingInstructions.addAll(cookingInstructions);
		}
		
		updateAdapter();
	}
	
	private void doOk() {
		Intent newIntent;
		try {
			newIntent = new Intent(this, ModifierItemSelectionActivity.class);
			newIntent.putStringArrayListExtra("cookingInstructions", addedCookingInstructions);
			this.setResult(COOKING_INSTRUCTION, newIntent);
			this.finish();
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * position is not used. Toggling is by text: a selected instruction loses its first equal
	 * entry, and any other text is appended.
	 */
	private void cookingInstructionSelected(int position, String instructionName) {
		if(addedCookingInstructions.contains(instructionName)) {
			addedCookingInstructions.remove(instructionName);
		}else {
			addedCookingInstructions.add(instructionName);
		}
	}
	
	/**
	 * A fresh adapter starts with no checked rows, so each shown row is checked again when its
	 * text is in the selection. For example, with selection ["No salt"] and rows ["Extra cheese",
	 * "No salt"], only position 1 is checked.
	 */
	private void updateSelection() {
		try {
			if(instructions == null || instructions.isEmpty())
				return;
			for(int position=0; position<instructions.size(); position++) {
				boolean checked = addedCookingInstructions.contains(adapter.getItem(position));
				listView.setItemChecked(position, checked);
			}
			adapter.notifyDataSetChanged();
		}catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}
	
	private void saveCookingInstruction() {
		boolean containsSamestring = false;
		String instruction = tfCookingInstruction.getText().toString();
		if(StringUtils.isEmpty(instruction)) {
			PosMessageDialog.showSiiopaOkDialog(this, "Cooking instruction cannot be blank.");
			return;
		}
		try {
			
			// The comparison is exact and case-sensitive and covers only the currently filtered
			// rows, so stored text hidden by the search is not caught here. An exact match is
			// skipped without any message.
			if(instructions.size()> 0) {
				for (int i = 0; i < instructions.size(); i++) {
					if (instructions.get(i).equals(instruction)) {
						containsSamestring = true;
						break;
					}
				}
			}
			
			if(!containsSamestring) {
				// A new instruction is stored but not added to the selection; the field is then
				// cleared and the list reloaded so it appears.
				CookingInstruction cookingInstruction = new CookingInstruction(GlobalIdGenerator.generateGlobalId());
				cookingInstruction.setDescription(instruction);
				DataManager.getInstance().saveOrUpdateCookingInstruction(cookingInstruction);
				tfCookingInstruction.setText("");
				updateAdapter();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateAdapter() {
	
		CookingInstructionDAO cookingInstructionDAO= CookingInstructionDAO.getInstance();
		List<CookingInstruction> cookingInstructionList;
		if(StringUtils.isEmpty(description)){
			cookingInstructionList= cookingInstructionDAO.findAllCookingInstructions();
		}else
		{
			cookingInstructionList= cookingInstructionDAO.findCookingInstructionByDescription(description);
		}
		
		instructions = new ArrayList<String>();
		if (cookingInstructionList != null && cookingInstructionList.size() >0) {
			List<String> cookingInstructionStringList = new ArrayList<String>();
			for (CookingInstruction cookingInstruction : cookingInstructionList) {
				cookingInstructionStringList.add(cookingInstruction.getDescription());
			}
			instructions.addAll(cookingInstructionStringList);
		}
		
		// A new adapter is built on every call, which is why the checked state has to be restored
		// afterwards.
		adapter = new CookingInstructionArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, instructions);
		listView.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		updateSelection();
	}
	
	private void doSearchInstructionByName(String name) {
		this.description = name;
		updateAdapter();
	}

	@Override
	public void onBackPressed() {
		// The cancelled result carries no instruction list.
		this.setResult(RESULT_CANCELED, new Intent( this,ModifierItemSelectionActivity.class));
		this.finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private class CookingInstructionArrayAdapter extends ArrayAdapter<String> {

		/**
		 * Maps each text to its index at construction, giving text-based item ids; for duplicate
		 * texts the later index overwrites the earlier one.
		 */
		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public CookingInstructionArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.cooking_instruction_entry_layout;
	}

	@Override
	public String getHeaderTitle() {
		return "Cooking Instruction";
	}

	public int getNavigationMenuItemId() {
		return 2;
	}
}
