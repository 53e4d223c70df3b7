/*
 * Shows a form to create or edit one customer record, filling city and sales-region spinners from
 * the local SQLite database. When the static cursorCliente is set, onCreate copies its current row
 * into the fields and the Cliente object; when it is null the form starts empty for a new record.
 * The city and region cursors are static fields shared by the loaders and the save handler, which
 * turns spinner positions back into cursor rows to read the codes, so each cursor must be the one
 * that filled its spinner. Settings in Empresa decide whether new customers may be created,
 * whether edits are allowed and which fields stay enabled.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class ClienteActivity extends Activity {

	/**
	 * Rows of the last city query; row i matches spinner position i, because the city adapter is
	 * built from this cursor in the same order. It is closed and replaced on each load.
	 */
	private static Cursor cursorCidades;
	/**
	 * Rows of the last region query; row i matches spinner position i + 1, because the region
	 * adapter has an extra blank entry first.
	 */
	private static Cursor cursorRegiaoVenda;
	/**
	 * When non-null, onCreate treats the form as editing the row this cursor points at; when null,
	 * the form is for a new customer.
	 */
	public static Cursor cursorCliente;
	private ArrayAdapter<String> adpCidades;
	private ArrayAdapter<String> adpRegiaoVenda;
    private FloatingActionButton btnSalvar;
    private FloatingActionButton btnObservacoes;
	
	/**
	 * Record being edited. The loaders read its city and region codes to preselect spinner items,
	 * and the save handler copies the form values into it before saving.
	 */
	private Cliente cliente;
	
	private EditText edtCodigo;
	private EditText edtNome;
	private EditText edtFantasia;
	private EditText edtLogradouro;
	private EditText edtComplemento;
	private EditText edtBairro;
	private EditText edtCEP;
	private EditText edtTelefone;
	private EditText edtCelular;
	private Spinner spnPessoa;
	private Spinner spnEstado;
	private Spinner spnCidade;
	private EditText edtDocumento;
	private EditText edtInscricao;
	private EditText edtVrLimiteCredito;
	private Spinner spnRevenda;
	private EditText edtEmail;
	private Spinner spnRegiaoVenda;
	private Spinner spnBloqueio;
    /**
     * Request code passed to startActivityForResult when opening the observations screen.
     */
    private static final int RESULT_OBSERVACOES = 1;

	/**
	 * Loads the cities of state cdEstado into spnCidade, then selects the item whose CD_CIDADE
	 * equals the record's city code. For example, if the record's city code is found at cursor row
	 * 3, spinner position 3 is selected. When no row matches, no selection is set here.
	 */
	private void carregaCidades(String cdEstado) {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase conexao = dbHelper.getWritableDatabase();
		
		// The previous cursor is closed before the field is replaced, so the save handler always
		// reads from the cursor that filled the spinner now shown.
		if (cursorCidades != null) cursorCidades.close();
		cursorCidades = conexao.rawQuery("select NM_CIDADE, CD_CIDADE from CIDADE where CD_ESTADO = ?", new String[] { cdEstado });
	    ArrayList<String> cidadesArray = new ArrayList<>();
	    
	    
	    // On an empty result the cursor is already after the last row, so the loop adds nothing
	    // and the spinner is empty; saving then asks for a city.
	    cursorCidades.moveToFirst();
	    while(!cursorCidades.isAfterLast()) {  
	    	cidadesArray.add(cursorCidades.getString(cursorCidades.getColumnIndex("NM_CIDADE")));
	    	cursorCidades.moveToNext();
	    }
	    
	    adpCidades = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cidadesArray);
	    spnCidade.setAdapter(adpCidades);
	    
	    // A null or zero code means no city is chosen yet, so no preselection is tried.
	    if (cliente.getCD_CIDADE() != null && cliente.getCD_CIDADE() != 0 ) {
		    cursorCidades.moveToFirst();
		    for (int i = 0; i < cursorCidades.getCount(); i++) {
				if (cursorCidades.getInt(cursorCidades.getColumnIndex("CD_CIDADE")) == cliente.getCD_CIDADE()) {
					spnCidade.setSelection(cursorCidades.getPosition());
					break;
				} 
				cursorCidades.moveToNext();
		    }
	    }
	}

	/**
	 * Loads the sales regions of company Empresa.codigo into spnRegiaoVenda, after one blank
	 * entry, and preselects the record's region if it has one.
	 */
	private void carregaRegiaovenda() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase conexao = dbHelper.getWritableDatabase();
		
		if (cursorRegiaoVenda != null) cursorRegiaoVenda.close();
		cursorRegiaoVenda = conexao.rawQuery("select * from REGIAOVENDA where CD_EMPRESA = ?", new String[] { String.valueOf(Empresa.codigo) });
	    ArrayList<String> regiaovendaArray = new ArrayList<>();
	    
	    // primeira posição vazia: nenhuma região selecionada
	    regiaovendaArray.add("");
	    cursorRegiaoVenda.moveToFirst();
	    while(!cursorRegiaoVenda.isAfterLast()) {  
	    	regiaovendaArray.add(cursorRegiaoVenda.getString(cursorRegiaoVenda.getColumnIndex("DS_REGIAOVENDA")));
	    	cursorRegiaoVenda.moveToNext();
	    }
	    
	    adpRegiaoVenda = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, regiaovendaArray);
	    spnRegiaoVenda.setAdapter(adpRegiaoVenda);
	    
	    if (cliente.getCD_REGIAOVENDA() != null && cliente.getCD_REGIAOVENDA() != 0 ) {
		    cursorRegiaoVenda.moveToFirst();
		    for (int i = 0; i < cursorRegiaoVenda.getCount(); i++) {
				if (cursorRegiaoVenda.getInt(cursorRegiaoVenda.getColumnIndex("CD_REGIAOVENDA")) == cliente.getCD_REGIAOVENDA()) {
					// The + 1 skips the blank first entry: a region found at cursor row 0 is
					// selected at spinner position 1.
					spnRegiaoVenda.setSelection(cursorRegiaoVenda.getPosition() + 1);
					break;
				} 
				cursorRegiaoVenda.moveToNext();
		    }
	    }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente);

    	// All setup runs inside this try; any exception is shown as a message prefixed with
    	// "ClienteAct: ".
    	try {
            
            edtCodigo = (EditText) findViewById(R.id.edtCodigo);
            edtNome = (EditText) findViewById(R.id.edtNome);
            edtFantasia = (EditText) findViewById(R.id.edtFantasia);
            edtLogradouro = (EditText) findViewById(R.id.edtLogradouro);
            edtComplemento = (EditText) findViewById(R.id.edtComplemento);
            edtBairro = (EditText) findViewById(R.id.edtBairro);
            edtCEP = (EditText) findViewById(R.id.edtCEP);
            edtTelefone = (EditText) findViewById(R.id.edtTelefone);
            edtCelular = (EditText) findViewById(R.id.edtCelular);
            spnPessoa = (Spinner) findViewById(R.id.spnPessoa);
            spnEstado = (Spinner) findViewById(R.id.spnEstado);
            spnCidade = (Spinner) findViewById(R.id.spnCidade);
            edtDocumento = (EditText) findViewById(R.id.edtDocumento);
            edtVrLimiteCredito = (EditText) findViewById(R.id.edtVrLimiteCredito);
            spnRevenda = (Spinner) findViewById(R.id.spnRevenda);
            edtInscricao = (EditText) findViewById(R.id.edtInscricao);
            edtEmail = (EditText) findViewById(R.id.edtEmail);
            spnRegiaoVenda = (Spinner) findViewById(R.id.spnRegiaoVenda);
            btnObservacoes = (FloatingActionButton) findViewById(R.id.btnObservacoes);
    	    
    	    // Creates the record object that the loaders, the edit block and the save handler
    	    // share.
    	    if (cliente == null) {
    	    	cliente = new Cliente();
    	    }
    		
    		// Position 0 stands for "F" and position 1 for "J"; the edit block and the save
    		// handler both rely on this order.
    		String[] fgPessoaArray = {"Física", "Jurídica"};
    		ArrayAdapter<String> adpPessoa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fgPessoaArray);
    	    spnPessoa.setAdapter(adpPessoa);
    	    
    	    // Spinners for state are selected by code through adEstado.getPosition, both for the
    	    // default and for an edited record.
    	    String[] estadoArray = {"AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG", "PR",
                    "PB", "PA", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SE", "SP", "TO"};
    	    ArrayAdapter<String> adEstado = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, estadoArray);
    	    spnEstado.setAdapter(adEstado);
    	    
    	    // Position 0 stands for "S" and position 1 for "N"; new records start on "Não".
    	    String[] revendaArray = {"Sim", "Não"};
    	    ArrayAdapter<String> adpRevenda = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, revendaArray);
    	    spnRevenda.setAdapter(adpRevenda);
    	    spnRevenda.setSelection(1);

    	    // Hides the keyboard when the state spinner is touched; returning false lets the
    	    // spinner still handle the touch and open.
    	    spnEstado.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    				return false;
    			}
    		 });
    		
            // A changed state reloads its cities, so the city saved always belongs to the state
            // saved, even when the city spinner is not touched again.
            spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    carregaCidades(spnEstado.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Default state for a new record; the selection listener then loads its cities.
            spnEstado.setSelection(adEstado.getPosition("GO"));
    		
    	    // On finger release the city list is reloaded for the current state and the keyboard
    	    // hidden; returning false lets the spinner still open.
    	    spnCidade.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_UP) {
    					if (spnEstado.getSelectedItem().toString().equals("")) {
    					   	Toast.makeText(getApplicationContext(), "Selecione um Estado.", Toast.LENGTH_SHORT).show();     
    					} else {
    						carregaCidades(spnEstado.getSelectedItem().toString());   						
    						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    					}
    				}
    				return false;
    			}
    		 });
    	    
    	    // On finger release the region list is reloaded and the keyboard hidden, so the list
    	    // reflects the current table contents.
    	    spnRegiaoVenda.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_UP) {
    						carregaRegiaovenda();   						
    						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    				}
    				return false;
    			}
    		 });
    	    
    	    // A new record (no cursor, no CD_CLIENTEMV) when the company forbids vendors from
    	    // registering customers: a message is shown and the activity finished. The rest of
    	    // onCreate still runs, and since cursorCliente is null the edit block is skipped.
    	    if (cursorCliente == null && cliente.getCD_CLIENTEMV() == null && Empresa.fgVendedorCadastraCliente.equals("N")) {
    	    	Funcoes.showMessage("A empresa não permite o cadastro de um novo cliente. Entre em contato " + Empresa.telefone + " e solicite o cadastro deste cliente.");
    	    	finish();    	    	
    	    }
    	    	
    	    if (cursorCliente != null) {
                // A cursor that was never moved sits at position -1; it is moved to the first row
                // so the reads below come from row 0.
                if (cursorCliente.getPosition() < 0) {
                    cursorCliente.moveToFirst();
                }
    	    	// Passes the row's CD_CLIENTEMV to getClienteByCdMV before the fields are copied;
    	    	// the setters below then overwrite the listed fields from the cursor row. A value
    	    	// that is not a number makes Integer.valueOf throw, which the outer catch reports.
    	    	cliente.getClienteByCdMV(Integer.valueOf(cursorCliente.getString(cursorCliente.getColumnIndex("CD_CLIENTEMV"))));
    			edtCodigo.setText(cursorCliente.getString(cursorCliente.getColumnIndex("CD_CLIENTE")));
    	    	edtNome.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NM_CLIENTE")));
    	    	edtFantasia.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NM_FANTASIA")));
    	    	edtLogradouro.setText(cursorCliente.getString(cursorCliente.getColumnIndex("DS_LOGRADOURO")));
    	    	edtComplemento.setText(cursorCliente.getString(cursorCliente.getColumnIndex("DS_ENDERECOCOMP")));
				edtBairro.setText(cursorCliente.getString(cursorCliente.getColumnIndex("DS_BAIRRO")));
				edtCEP.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NR_CEP")));
	    		edtTelefone.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NR_TELEFONE")));
	    		edtCelular.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NR_CELULAR")));
	    		// A stored text of "null" is shown as an empty field.
	    		if (edtCelular.getText().toString().equals("null")) {
	    			edtCelular.setText("");
	    		}
	    		// "F" selects Física (position 0); any other value selects Jurídica.
	    		if (cursorCliente.getString(cursorCliente.getColumnIndex("FG_PESSOA")).equals("F")) {
	    			spnPessoa.setSelection(0);
	    		} else {
	    			spnPessoa.setSelection(1);
	    		}
	    		spnEstado.setSelection(adEstado.getPosition(cursorCliente.getString(cursorCliente.getColumnIndex("CD_ESTADO"))));
		    	// The city code is set before carregaCidades runs, because that method reads it
		    	// from cliente to preselect the city; with the order reversed the saved city would
		    	// not be selected.
		    	cliente.setCD_CIDADE(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CIDADE")));
	    		carregaCidades(cursorCliente.getString(cursorCliente.getColumnIndex("CD_ESTADO")));
	    		edtDocumento.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NR_CGCCPF")));
	    		// The document cannot be changed on an existing record; its length is checked only
	    		// when creating one.
	    		edtDocumento.setEnabled(false);
	    		edtVrLimiteCredito.setText(cursorCliente.getString(cursorCliente.getColumnIndex("VR_LIMITECREDITO")));
	    		// A stored "null" becomes "0" so the BigDecimal parse on save succeeds.
	    		if (edtVrLimiteCredito.getText().toString().equals("null")) {
	    			edtVrLimiteCredito.setText("0");
	    		}
	    		if (cursorCliente.getString(cursorCliente.getColumnIndex("FG_REVENDA")).equals("S")) {
	    			spnRevenda.setSelection(0);
	    		} else {
	    			spnRevenda.setSelection(1);
	    		}
	    		edtInscricao.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NR_INSCRICAO")));
	    		edtEmail.setText(cursorCliente.getString(cursorCliente.getColumnIndex("DS_EMAIL")));
		    	cliente.setCD_CLIENTEMV(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CLIENTEMV")));
		    	cliente.setFG_BLOQUEIO(cursorCliente.getString(cursorCliente.getColumnIndex("FG_BLOQUEIO")));
		    	cliente.setCD_EMPRESA(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_EMPRESA")));
		    	cliente.setCD_VENDEDOR(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_VENDEDOR")));
		    	cliente.setCD_CLIENTE(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CLIENTE")));
		    	cliente.setNR_INSCRICAO(cursorCliente.getString(cursorCliente.getColumnIndex("NR_INSCRICAO")));
		    	
		    	// As with the city, the region code must be set before carregaRegiaovenda runs so
		    	// the region can be preselected.
		    	cliente.setCD_REGIAOVENDA(cursorCliente.getInt(cursorCliente.getColumnIndex("CD_REGIAOVENDA")));
		    	carregaRegiaovenda();
		    	
				// A non-empty field list locks the listed controls, then re-enables each one whose
				// column name appears in the list as a substring. For example, "NM_CLIENTE,NR_CEP"
				// leaves only name and CEP editable among these controls.
				if (Empresa.dsVendedorAlteraCamposCliente != null && !Empresa.dsVendedorAlteraCamposCliente.equals("") && !Empresa.dsVendedorAlteraCamposCliente.equals("null")) {
		    		edtNome.setEnabled(false);
		    		edtFantasia.setEnabled(false);
		    		edtLogradouro.setEnabled(false);
		    		edtComplemento.setEnabled(false);
					edtBairro.setEnabled(false);
					edtCEP.setEnabled(false);
		    		edtTelefone.setEnabled(false);
		    		edtCelular.setEnabled(false);
		    		spnPessoa.setEnabled(false);
		    		spnEstado.setEnabled(false);
		    		spnCidade.setEnabled(false);
		    		spnRevenda.setEnabled(false);
		    		edtInscricao.setEnabled(false);
		    		edtEmail.setEnabled(false);
	    			spnRegiaoVenda.setEnabled(false);
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NM_CLIENTE")) {
						edtNome.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NM_FANTASIA")) {
						edtFantasia.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("DS_LOGRADOURO")) {
						edtLogradouro.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("DS_COMPLEMENTO")) {
						edtComplemento.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("DS_BAIRRO")) {
						edtBairro.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NR_CEP")) {
						edtCEP.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NR_TELEFONE")) {
						edtTelefone.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NR_CELULAR")) {
						edtCelular.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("FG_PESSOA")) {
						spnPessoa.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("CD_ESTADO")) {
						spnEstado.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("CD_CIDADE")) {
						spnCidade.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("FG_REVENDA")) {
						spnRevenda.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("NR_INSCRICAO")) {
						edtInscricao.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("DS_EMAIL")) {
						edtEmail.setEnabled(true);
					}
					if (Empresa.dsVendedorAlteraCamposCliente.contains("CD_REGIAOVENDA")) {
		    			spnRegiaoVenda.setEnabled(true);
					}
				}
    	    }
    	    
            btnObservacoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Observations need a saved record, shown by a non-null CD_CLIENTEMV; the
                    // customer code and current observations text are passed to the next screen.
                    if (cliente.getCD_CLIENTEMV() == null) {
                        Funcoes.showMessage("Salve primeiramente o registro antes de continuar.");
                    } else {
                        Intent intent = new Intent(Funcoes.context, ClienteObservacoesActivity.class);
                        intent.putExtra("cdCliente", cliente.getCD_CLIENTE().toString());
                        intent.putExtra("observacoes", cliente.getTX_OBSERVACAO());
                        startActivityForResult(intent, RESULT_OBSERVACOES);
                    }
                }
            });

            btnSalvar = (FloatingActionButton) findViewById(R.id.btnSalvar);
            btnSalvar.setOnClickListener(new View.OnClickListener() {
    			@SuppressWarnings("deprecation")
    			@Override
    			public void onClick(View view) {
    				// An existing record cannot be saved when the company forbids vendors from
    				// editing customers.
    				if (cliente.getCD_CLIENTEMV() != null && Empresa.fgVendedorAlteraCliente.equals("N")) {
    					Funcoes.showMessage("A empresa não permite alterações de cliente. Entre em contato " + Empresa.telefone + " e solicite a alteração deste cliente.");
    				} else {
    					try {
    						// Editing stamps the update time and skips the document check; a new
    						// record needs an 11-character CPF for Física or a 14-character CNPJ
    						// for Jurídica. Only the length is checked, so "12345678901" passes as
    						// a CPF.
    						if (cursorCliente != null) {
    							cliente.setDH_ATUALIZACAO(new Date());
    						} else {
        						if (spnPessoa.getSelectedItemPosition() == 0) {
        							if (edtDocumento.getText().length() != 11) {
            							Funcoes.showMessage("CPF Inválido.");
            							return;
        							}
        						} else {
        							if (edtDocumento.getText().length() != 14) {
            							Funcoes.showMessage("CNPJ Inválido.");
            							return;
        							}
        						}
    						}

    						// A city is required: the city cursor must exist, have rows, and the
    						// spinner must have a selection.
    						if (cursorCidades == null || cursorCidades.getCount() <= 0 || spnCidade.getSelectedItemPosition() < 0) {
    							Funcoes.showMessage("Selecione uma cidade para continuar.");
    						} else {
    	    					cliente.setNM_CLIENTE(edtNome.getText().toString());
    	    					cliente.setNM_FANTASIA(edtFantasia.getText().toString());
    	    					cliente.setNR_CGCCPF(edtDocumento.getText().toString());
    	    					cliente.setDS_LOGRADOURO(edtLogradouro.getText().toString());
    	    					cliente.setDS_ENDERECOCOMP(edtComplemento.getText().toString());
    	    					cliente.setDS_BAIRRO(edtBairro.getText().toString());
    	    					cliente.setNR_CEP(edtCEP.getText().toString());
    	    					cliente.setNR_TELEFONE(edtTelefone.getText().toString());
    	    					cliente.setNR_CELULAR(edtCelular.getText().toString());

    	    					if (spnPessoa.getSelectedItemPosition() == 0) {
    	    						cliente.setFG_PESSOA("F");
    	    					} else {
    	    						cliente.setFG_PESSOA("J");
    	    					}
    	    					
    	    					cliente.setNR_CGCCPF(edtDocumento.getText().toString());
    	    					// An empty limit is saved as 0; any other text that is not a
    	    					// number makes the BigDecimal constructor throw, and the catch
    	    					// below reports it.
    	    					if (edtVrLimiteCredito.getText().toString().equals("")) {
    	    						edtVrLimiteCredito.setText("0");
    	    					}
    	    					cliente.setVR_LIMITECREDITO(new BigDecimal(edtVrLimiteCredito.getText().toString()));
    	    					cliente.setCD_ESTADO(spnEstado.getSelectedItem().toString());
    	    					
    	    					if (spnRevenda.getSelectedItemPosition() == 0) {
    	    						cliente.setFG_REVENDA("S");
    	    					} else {
    	    						cliente.setFG_REVENDA("N");
    	    					}
    	    					
    	    					// An empty inscription is saved as "ISENTO".
    	    					if (edtInscricao.getText().toString().equals("")) {
    	    						cliente.setNR_INSCRICAO("ISENTO");
    	    					} else {
    	    						cliente.setNR_INSCRICAO(edtInscricao.getText().toString());
    	    					}
    	    					cliente.setDS_EMAIL(edtEmail.getText().toString());
    	    					
    	    					// Spinner position equals cursor row for cities, so the selected
    	    					// city's code is read from that row.
    	    					cursorCidades.moveToPosition(spnCidade.getSelectedItemPosition());
    	    					cliente.setCD_CIDADE(cursorCidades.getInt(cursorCidades.getColumnIndex("CD_CIDADE")));
    	    					
    	    					// Position 0 is the blank entry and -1 means no selection; both
    	    					// clear the region.
    	    					if (spnRegiaoVenda.getSelectedItemPosition() <= 0) {
    	    	    					cliente.setCD_REGIAOVENDA(null);
    	    					}

    	    					if (spnRegiaoVenda.getSelectedItemPosition() > 0) {
    	    						// The - 1 undoes the blank entry: spinner position 2 reads
    	    						// cursor row 1.
    	    						cursorRegiaoVenda.moveToPosition(spnRegiaoVenda.getSelectedItemPosition() - 1);
    	    						cliente.setCD_REGIAOVENDA(cursorRegiaoVenda.getInt(cursorRegiaoVenda.getColumnIndex("CD_REGIAOVENDA")));
    	    					}
    	    					// On success the activity closes; on failure a toast is shown and
    	    					// the form stays open for another try.
    	    					if (cliente.salvar(getApplicationContext())){
    	    						Toast.makeText(getApplicationContext(), "Registro salvo com sucesso!", Toast.LENGTH_SHORT).show();
    	    						finish();
    	    					}
    	    					else {
    	    						Toast.makeText(getApplicationContext(), "Não foi possível salvar o registro.", Toast.LENGTH_SHORT).show();	
    	    					}	
    						}
    					} catch (Exception e) {
        					// Any exception while saving is shown with the "CliAct btnSalvar: "
        					// prefix, and the activity stays open.
        					Funcoes.showMessage("CliAct btnSalvar: " + e.getMessage());
    					}
    				}	
    			}
    	    });
    	    
    	} catch (Exception ex) {
    		Funcoes.showMessage("ClienteAct: " + ex.getMessage());
    	}
    	
    }

}
