/*
 * Lets a seller build, price, discount and close a quote kept in the SQLite tables ORCA and
 * ORCAITEM. onCreate loads the quote from the static cursorOrca, reuses an unfinished item-less
 * quote of the current seller and company, or saves a new one, and then wires the listeners. Most
 * listeners open another screen with startActivityForResult, and onActivityResult applies the
 * returned extras to orca and the tables. After price or item changes, calculaTotalOrcamento sums
 * ORCAITEM, updates ORCA and the on-screen totals, and calls carregaItens to requery
 * cursorOrcaItens. The list click and context-menu handlers set that cursor's row before
 * detalheProduto or a delete reads it.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * The status in orca.FG_SITUACAO gates edits. Handlers refuse changes on "T" with the published
 * message, and most also refuse on "F", asking the user to reopen. "A" lets changes through, and
 * the close button toggles between "A" and "F".
 */
public class OrcaActivity extends Activity{

	/**
	 * Built with Funcoes.context rather than this activity when the instance is constructed, so
	 * the connection exists before onCreate runs and serves every query and update in this class.
	 */
	private DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
	private SQLiteDatabase conexao = dbHelper.getWritableDatabase();
	
	/**
	 * Static, so it outlives this activity instance. When it is non-null at onCreate, its current
	 * row (moved to the first row if the position is before the start) supplies the quote to
	 * reopen, and onCreate also stores a reused item-less quote here.
	 */
	public static Cursor cursorOrca;
	/**
	 * Items of the current quote joined with PRODUTO, requeried by carregaItens; list positions
	 * index into it. It stays null for a brand-new quote until the first calculaTotalOrcamento,
	 * and the discount button and the retail/wholesale switch check for that null.
	 */
	private Cursor cursorOrcaItens;
	
	private TextView edtCliente, edtCondFat;
	private FloatingActionButton btnObservacoes, btnAdicionarProduto, btnFecharOrca;
	private TextView txtTotalLiquido, txtTotalBruto, txtTotalDescontos, txtTotalQtdItens, txtQtdTotalUnit;
	private ListView listviewProdutos;
	/**
	 * Item being added or edited: filled by the add-product result or by detalheProduto, kept here
	 * while OrcaItemDetalheActivity is open, and saved when RESULT_PRODUTODETALHE comes back.
	 */
	private OrcaItem orcaItem;
	private FloatingActionButton btnDesconto;
	private RadioButton rbVarejo, rbAtacado;
	
	private OrcaItemListaAdapter orcaItemListaAdapter;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so each value
	 * must stay distinct.
	 */
	private static final int RESULT_CLIENTE = 1;
	private static final int RESULT_CONDFAT = 2;
	private static final int RESULT_PRODUTOADICIONA = 3;
	private static final int RESULT_PRODUTODETALHE = 4;
	private static final int RESULT_OBSERVACOES = 5;
	private static final int RESULT_DESCONTOS = 6;
	
	/**
	 * In-memory copy of the ORCA row being edited; calculaTotalOrcamento rewrites its totals and
	 * salvar persists it after most changes.
	 */
	private Orca orca;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orca);
		
		// Any exception during setup is caught at the end and shown as a message, which also skips
		// every listener registration after the failing line.
		try
		{		
			edtCliente = (TextView) findViewById(R.id.edtCliente);
			edtCondFat = (TextView) findViewById(R.id.edtCondFat);
			btnObservacoes = (FloatingActionButton) findViewById(R.id.btnObservacoes);
			btnAdicionarProduto = (FloatingActionButton) findViewById(R.id.btnAdicionarProduto);
			btnFecharOrca = (FloatingActionButton) findViewById(R.id.btnFecharOrca);
			txtTotalLiquido = (TextView) findViewById(R.id.txtTotalLiquido);
			txtTotalBruto = (TextView) findViewById(R.id.txtTotalBruto);
			txtTotalDescontos = (TextView) findViewById(R.id.txtTotalDescontos);
			txtTotalQtdItens = (TextView) findViewById(R.id.txtTotalQtdItens);
			txtQtdTotalUnit = (TextView) findViewById(R.id.txtQtdTotalUnit);
			listviewProdutos = (ListView) findViewById(R.id.listaProdutos);
			btnDesconto = (FloatingActionButton) findViewById(R.id.btnDesconto);
			rbVarejo = (RadioButton) findViewById(R.id.rbVarejo);
			rbAtacado = (RadioButton) findViewById(R.id.rbAtacado);
			
			// Abre o orçamento atual, caso já esteja aberto.
			if (cursorOrca == null)
			{
				// Verifica se existe algum orçamento não finalizado anterior para o aproveitamento.
				Cursor cursorOrcaReaproveitado = conexao.rawQuery("select ORCA.*, ORCAITEM.CD_ORCAITEMMV, CLIENTE.NM_CLIENTE, CLIENTE.NM_FANTASIA, CONDFAT.DS_CONDFAT from ORCA "
					+ " left join CLIENTE on (CLIENTE.CD_CLIENTEMV = ORCA.CD_CLIENTEMV) "
					+ " left join CONDFAT on (CONDFAT.CD_CONDFAT = ORCA.CD_CONDFAT and CONDFAT.CD_EMPRESA = ORCA.CD_EMPRESA) "
					+ " left join ORCAITEM on (ORCAITEM.NR_ORCAMENTOMV = ORCA.NR_ORCAMENTOMV) "
					+ " where ORCA.FG_SITUACAO <> ? and ORCA.CD_VENDEDOR = ? and ORCA.CD_EMPRESA = ? and ORCAITEM.CD_ORCAITEMMV is null limit 1",
					new String[] {"T", String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo) });
				
				// The left join on ORCAITEM with CD_ORCAITEMMV null keeps only quotes with no
				// item, a status other than "T", and this seller and company, at most one row.
				// moveToFirst runs before the count check so a reused cursor already sits on its
				// row.
				cursorOrcaReaproveitado.moveToFirst();
				if (cursorOrcaReaproveitado.getCount() > 0)
				{
					// Kept open as the static cursorOrca so the branch below rebuilds orca from
					// this row instead of creating a new quote.
					cursorOrca = cursorOrcaReaproveitado;
				}
				else
				{
					// Closed only when empty; a found cursor stays open because cursorOrca now
					// holds it.
					cursorOrcaReaproveitado.close();
				}
			}
			
			// Tipo de orçamento
			rbVarejo.setEnabled(false);
			// Both radios start disabled. Seller flag "A" forces wholesale, any other value checks
			// retail, and only flag "T" enables switching. The radios are checked before their
			// listeners are attached further down, so this does not trigger
			// atualizaValorVarejoAtacado.
			rbAtacado.setEnabled(false);
			
			// Se for Atacadista, significa que o tipo de orçamento não pode ser alterado
			if (Vendedor.fgVarejoAtacado.equals("A"))
			{ rbAtacado.setChecked(true); } else { rbVarejo.setChecked(true); }
			
			if (Vendedor.fgVarejoAtacado.equals("T"))
			{ rbVarejo.setEnabled(true); rbAtacado.setEnabled(true); }
			
			// Se o orçamento for nulo, inicia uma pré-orçamento.
			if (cursorOrca == null)
			{
				// New quote defaults: condition 1, open status "A", zero totals, retail unless the
				// seller is wholesale-only, and issue and validity dates set to now. A failed
				// salvar only shows a toast; the screen keeps running with this orca.
				orca = new Orca();
				orca.setNR_ORCAMENTOMV(Funcoes.novoNrOrcamentoMV());
				orca.setCD_CONDFAT(1); // Condição de faturamento padrão
				orca.setCD_EMPRESA(Empresa.codigo);
				orca.setDH_EMISSAO(new Date());
				orca.setFG_SITUACAO("A");
				orca.setVR_TOTBRUTO(new BigDecimal(0));
				orca.setVR_TOTDESCONTOS(new BigDecimal(0));
				orca.setVR_TOTLIQUIDO(new BigDecimal(0));
				orca.setFG_VAREJOATACADO("V");
				orca.setFG_FRETE(0);
				orca.setDT_VALIDADE(new Date());
				if (Vendedor.fgVarejoAtacado.equals("A")) { orca.setFG_VAREJOATACADO("A"); } // Atacadista é inalterável.
				if (! orca.salvar(true))
				{
					Toast.makeText(Funcoes.context, "Não foi possível iniciar um novo orçamento.", Toast.LENGTH_SHORT).show();
				}
				// Shows the description of condition 1 to match the default code just set.
				CondFat condFat = new CondFat().getCondFatByCd(1);
				edtCondFat.setText(condFat.getDsCondFat());
			}
			else
			{
				// Para reabrir o último orçamento.
				if (cursorOrca.getPosition() < 0) { cursorOrca.moveToFirst(); }
	
				// Mostra cliente selecionado.
				edtCondFat.setText(cursorOrca.getString(cursorOrca.getColumnIndex("DS_CONDFAT")));
				
				// The trade name wins unless it is null, the text "null" in any letter case, or
				// empty; otherwise the legal name is shown.
				if (cursorOrca.getString(cursorOrca.getColumnIndex("NM_FANTASIA")) != null && !cursorOrca.getString(cursorOrca.getColumnIndex("NM_FANTASIA")).toLowerCase().equals("null") && !cursorOrca.getString(cursorOrca.getColumnIndex("NM_FANTASIA")).equals("")) { edtCliente.setText(cursorOrca.getString(cursorOrca.getColumnIndex("NM_FANTASIA"))); } else { edtCliente.setText(cursorOrca.getString(cursorOrca.getColumnIndex("NM_CLIENTE"))); }
	
				// Rebuilds orca from the cursor row, taking CD_EMPRESA from the current Empresa
				// rather than the row. Integer.valueOf on FG_FRETE throws on a null or non-numeric
				// value, and the outer catch then reports that the quote could not be opened.
				orca = new Orca();
				orca.setCD_CLIENTEMV(cursorOrca.getInt(cursorOrca.getColumnIndex("CD_CLIENTEMV")));
				orca.setNR_CLIENTECGCCPF(cursorOrca.getString(cursorOrca.getColumnIndex("NR_CLIENTECGCCPF")));
				orca.setNR_ORCAMENTOMV(cursorOrca.getInt(cursorOrca.getColumnIndex("NR_ORCAMENTOMV")));
				orca.setCD_CONDFAT(cursorOrca.getInt(cursorOrca.getColumnIndex("CD_CONDFAT")));
				orca.setCD_EMPRESA(Empresa.codigo);
				orca.setDH_EMISSAO(Funcoes.StrToDate(cursorOrca.getString(cursorOrca.getColumnIndex("DH_EMISSAO")),""));
				orca.setFG_SITUACAO(cursorOrca.getString(cursorOrca.getColumnIndex("FG_SITUACAO")));
				orca.setVR_TOTBRUTO(Funcoes.StrToBigDecimal(cursorOrca.getString(cursorOrca.getColumnIndex("VR_TOTBRUTO"))));
				orca.setVR_TOTDESCONTOS(Funcoes.StrToBigDecimal(cursorOrca.getString(cursorOrca.getColumnIndex("VR_TOTDESCONTOS"))));
				orca.setVR_TOTLIQUIDO(Funcoes.StrToBigDecimal(cursorOrca.getString(cursorOrca.getColumnIndex("VR_TOTLIQUIDO"))));
				orca.setTXT_OBSERVACAO(cursorOrca.getString(cursorOrca.getColumnIndex("TXT_OBSERVACAO")));
				orca.setFG_VAREJOATACADO(cursorOrca.getString(cursorOrca.getColumnIndex("FG_VAREJOATACADO")));
				orca.setFG_FRETE(Integer.valueOf(cursorOrca.getString(cursorOrca.getColumnIndex("FG_FRETE"))));
				orca.setDT_VALIDADE(Funcoes.StrToDate(cursorOrca.getString(cursorOrca.getColumnIndex("DT_VALIDADE")),""));
	
				// The stored flag decides which radio starts checked, overriding the seller
				// default chosen above.
				if (orca.getFG_VAREJOATACADO().equals("A")) { rbAtacado.setChecked(true); } else { rbVarejo.setChecked(true); }
				
				// The close button tint mirrors the status: "F" green, "A" black, "T" yellow. "F"
				// and "T" also lock the retail/wholesale radios, and any other status leaves the
				// defaults.
				if (orca.getFG_SITUACAO().equals("F"))
				{
					btnFecharOrca.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
					rbVarejo.setEnabled(false);
					rbAtacado.setEnabled(false);
				}
				else
				if (orca.getFG_SITUACAO().equals("A"))
				{
					btnFecharOrca.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
				}
				else
				if (orca.getFG_SITUACAO().equals("T"))
				{
					btnFecharOrca.setBackgroundTintList(ColorStateList.valueOf(Color.YELLOW));
					rbVarejo.setEnabled(false);
					rbAtacado.setEnabled(false);
				}
				
				// Loads totals and cursorOrcaItens for the reopened quote; the new-quote branch
				// skips this, so cursorOrcaItens stays null there.
				calculaTotalOrcamento();
			}
	
			rbVarejo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reacts only when this radio becomes checked, so the callback for the radio
					// being unchecked does nothing and prices are reset once per switch.
					if (isChecked)
					{
						orca.setFG_VAREJOATACADO("V");
						atualizaValorVarejoAtacado();
					}
				}
			});
			rbAtacado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
					{
						orca.setFG_VAREJOATACADO("A");
						atualizaValorVarejoAtacado();
					}
				}
			});
			
			// Aplica um desconto sobre o orçamento
			btnDesconto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Published ("T") and closed ("F") quotes refuse a discount before any item is
					// inspected.
					if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
					if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para continuar."); return; }
					// Null means no item list was ever loaded, as for a new quote. Every listed
					// item must have a unit price above zero before the discount screen opens.
					if (cursorOrcaItens != null)
					{
						cursorOrcaItens.moveToFirst();
						for (int i = 0; i <= cursorOrcaItens.getCount() - 1; i++)
						{
							if (Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_UNITARIO"))).compareTo(BigDecimal.valueOf(0)) <= 0)
							{
								Funcoes.showMessage("O valor do produto não pode ser menor ou igual a 0: " + cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("DS_PRODUTO")));
								return;
							}
							cursorOrcaItens.moveToNext();
						}
						// The gross total goes as text with two decimals; the chosen amount comes
						// back as vrDesconto in the RESULT_DESCONTOS branch.
						Intent intent = new Intent(Funcoes.context, OrcaDescontoActivity.class);
						intent.putExtra("vrTotal", Funcoes.BigDecimalToStr(orca.getVR_TOTBRUTO(), 2));
						startActivityForResult(intent, RESULT_DESCONTOS);
					}
					else
					{
						Funcoes.showMessage("Sem itens para aplicar desconto.");
					}
				}
			});
			
			// Ao clicar sobre o nome do cliente, o sistema direcionará para a tela de consulta de cliente.
			edtCliente.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
					if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para continuar."); return; }
					
					// The client cannot change once ORCAITEM has rows for this quote; the
					// add-product flow priced those items using the client's sales region.
					Cursor cursorItens = conexao.rawQuery("select NR_ORCAMENTOMV from ORCAITEM where NR_ORCAMENTOMV = ?", new String[]{String.valueOf(orca.getNR_ORCAMENTOMV())} );
					try
					{
						cursorItens.moveToFirst();
						if (cursorItens.getCount() > 0)
						{
							Funcoes.showMessage("Não é possível alterar o cliente quando existem itens no orçamento.");
							return;
						}
					}
					finally {
						// finally closes the cursor on the early return as well.
						cursorItens.close();
					}
					
					Intent intent = new Intent(Funcoes.context, ClienteListaActivity.class);
					intent.putExtra("selecionaCliente", true);
					startActivityForResult(intent,RESULT_CLIENTE);
				}
			});
			
			// Ao clicar sobre a condição de faturamento, o sistema direcionará para a tela de consulta de condição de faturamento.
			edtCondFat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
					if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para continuar."); return; }
					// Condition changes are allowed whenever the quote is open; the RESULT_CONDFAT
					// branch then reprices every item.
					Intent intent = new Intent(Funcoes.context, CondFatListaActivity.class);
					startActivityForResult(intent,RESULT_CONDFAT);
				}
			});
			
			
			// Ao clicar sobre o botão de adicionar produto, o sistema direcionará para a tela de consulta de produto.
			btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
					if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para alterar um item."); return; }
					// Both a condition and a client are required because the price factor below
					// reads the condition and the client's sales region.
					if (orca.getCD_CONDFAT() == null || orca.getCD_CONDFAT() == 0) { Funcoes.showMessage("Informe uma condição de faturamento antes de adicionar um produto."); return; }
					if (orca.getCD_CLIENTEMV() == null || orca.getCD_CLIENTEMV() == 0) { Funcoes.showMessage("Informe um cliente para o orçamento antes de adicionar um produto."); return; }
					
					// Busca os produtos que já fazem parte do orçamento
					String produtosOrcamento = "";
					// Builds a list of product codes already in the quote, each followed by ", ",
					// so codes 10 and 12 give "10, 12, ". It is passed to the product list as
					// produtosColoridos.
					Cursor cursorItens = conexao.rawQuery("select CD_PRODUTO from ORCAITEM where NR_ORCAMENTOMV = ?", new String[]{String.valueOf(orca.getNR_ORCAMENTOMV())} );
					try
					{
						cursorItens.moveToFirst();
						for (int i = 0; i <= cursorItens.getCount() - 1; i++)
						{
							produtosOrcamento = produtosOrcamento + cursorItens.getString(cursorItens.getColumnIndex("CD_PRODUTO")) + ", ";
							cursorItens.moveToNext();
						}
					}
					finally {
						cursorItens.close();
					}
					// Fim
	
					BigDecimal pcImpactoPreco = BigDecimal.valueOf(100);
					// pcImpactoPreco starts at 100, the list price as a percentage. The region
					// increase and then the region discount are applied, followed by the condition
					// ones. For example, region +10% gives 110, region -5% gives 110 - 5.5 =
					// 104.5, and condition +2% gives 106.59. Division by 100 always has an exact
					// decimal result, so these divisions need no scale.
					Cliente cliente = new Cliente().getClienteByCdMV(orca.getCD_CLIENTEMV());
					if (cliente.getCD_REGIAOVENDA() != null)
					{
						RegiaoVenda regiaoVenda = new RegiaoVenda().getRegiaoVendaByCd(cliente.getCD_REGIAOVENDA());
						if (regiaoVenda.getPC_ACRESCIMO().compareTo(BigDecimal.valueOf(0)) > 0)
						{
							pcImpactoPreco = pcImpactoPreco.multiply(BigDecimal.valueOf(1).add(regiaoVenda.getPC_ACRESCIMO().divide(BigDecimal.valueOf(100))));
						}
						if (regiaoVenda.getPC_DESCONTO().compareTo(BigDecimal.valueOf(0)) > 0)
						{
							pcImpactoPreco = pcImpactoPreco.subtract(pcImpactoPreco.multiply(regiaoVenda.getPC_DESCONTO().divide(BigDecimal.valueOf(100))));
						}
					}
					
					CondFat condFat = new CondFat();
					condFat = condFat.getCondFatByCd(orca.getCD_CONDFAT());
					// The condition increase is applied only when the lookup returned a code; the
					// discount on the following line is checked without that test.
					if (condFat.getCdCondFat() != null)
					{
						if (condFat.getPcAcrescimo() > 0) { pcImpactoPreco = pcImpactoPreco.multiply(BigDecimal.valueOf(1).add(BigDecimal.valueOf(condFat.getPcAcrescimo()).divide(BigDecimal.valueOf(100)))); }
					}
					if (condFat.getPcDesconto() > 0) { pcImpactoPreco = pcImpactoPreco.subtract(pcImpactoPreco.multiply(BigDecimal.valueOf(condFat.getPcDesconto()).divide(BigDecimal.valueOf(100)))); }
					
					Intent intent = new Intent(Funcoes.context, ProdutosListaActivity.class);
					intent.putExtra("fgVarejoAtacado",orca.getFG_VAREJOATACADO());
					// The factor travels as a float, so the list screen receives it with float
					// precision.
					intent.putExtra("pcImpactoPreco",pcImpactoPreco.floatValue());
					intent.putExtra("produtosColoridos",produtosOrcamento);
					startActivityForResult(intent,RESULT_PRODUTOADICIONA);
				}
			});
	
	
			// Ao clicar sobre o botão de observações, o sistema direcionará para a tela de observações.
			btnObservacoes.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Funcoes.context, Observacoes.class);
					// Sends the current note, the validity date as yyyy-MM-dd and the freight
					// flag; RESULT_OBSERVACOES reads the same keys back.
					intent.putExtra("Observacoes", orca.getTXT_OBSERVACAO());
					intent.putExtra("DtValidade", Funcoes.DateToStr(orca.getDT_VALIDADE(), "yyyy-MM-dd"));
					intent.putExtra("Frete",orca.getFG_FRETE());
					startActivityForResult(intent, RESULT_OBSERVACOES);
				}
			});
	
			// Ao clicar sobre o botão de fechar orçamento, o sistema impedirá de realizar novas alterações e realizará o envio do orçamento.
			btnFecharOrca.setOnClickListener(new View.OnClickListener() {
				// Acts as a toggle: on an open quote it validates and closes, and on a closed one
				// ("F") it runs the same checks and reopens. The checks run in order, and the
				// first failure returns with a message, leaving the status unchanged.
				@Override
				public void onClick(View arg0) {
				
					// Valida o valor total do orçamento, que não pode ser menor ou igual a 0.
					if (orca.getVR_TOTLIQUIDO().compareTo(BigDecimal.valueOf(0)) <= 0)
					{
						// A net total at or below zero blocks both closing and reopening.
						Funcoes.showMessage("O valor não pode ser menor ou igual a 0.");
						return;
					}
					
					// Verifica se o desconto total não supera o máximo que pode ser aplicado.
					if (Vendedor.fgDesctoProduto.equals("N"))
					{
						// Applies only when per-product limits are off ("N"). The discount percent
						// is discounts × 100 / gross at two decimals, HALF_EVEN. For example, 15
						// on 200 gives 7.50, which is refused if Vendedor.pcDesconto is 7.
						if (orca.getVR_TOTDESCONTOS().multiply(BigDecimal.valueOf(100)).divide(orca.getVR_TOTBRUTO(),2,RoundingMode.HALF_EVEN).compareTo(Vendedor.pcDesconto) > 0)
						{
							Funcoes.showMessage("O valor de desconto supera ao permitido pela empresa.");
							return;
						}
					}
					
					// Verifica se existe um cliente selecionado.
					if (orca.getCD_CLIENTEMV() == null || orca.getCD_CLIENTEMV() == 0) { Funcoes.showMessage("Selecione o cliente para fechar o orçamento."); return; }
					
					// Valida se já está publicado e não permite realizar mais alterações.
					if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }

					// Valida se foi selecionada uma condição de faturamento.
					if (orca.getCD_CONDFAT() == null || orca.getCD_CONDFAT() == 0) { Funcoes.showMessage("Informe uma condição de faturamento antes de fechar a venda."); return; }
					
					// Credit rules are checked only when closing an open quote, not when
					// reopening. An exception from any lookup is shown and stops the close.
					try
					{
						// Valida limite do cliente.
						if (orca.getFG_SITUACAO().equals("A"))
						{
							CondFat condfat = new CondFat().getCondFatByCd(orca.getCD_CONDFAT());
							Cliente cliente = new Cliente().getClienteByCdMV(orca.getCD_CLIENTEMV());
							
							if (cliente.getFG_BLOQUEIO() != null)
							{
								// Block "B" allows only cash conditions (FgAvista "S"). "R"
								// refuses when the credit limit is at or below the net total, so a
								// limit of 500 against a total of 500 is refused. "P" refuses
								// every sale.
								if (cliente.getFG_BLOQUEIO().equals("B") && !condfat.getFgAvista().equals("S"))
								{
									Funcoes.showMessage("Cliente bloqueado para vendas a prazo.");
									return;
								}
								else
								if (cliente.getFG_BLOQUEIO().equals("R") && cliente.getVR_LIMITECREDITO().compareTo(orca.getVR_TOTLIQUIDO()) <= 0)
								{
									Funcoes.showMessage("Valor supera o limite de crédito liberado para o cliente, que é de: " + cliente.getVR_LIMITECREDITO().toString());
									return;
								}
								else
								if (cliente.getFG_BLOQUEIO().equals("P"))
								{
									Funcoes.showMessage("Cliente protestado, impossível vender.");
									return;
								}
							}
						}
					}
					catch (Exception e)
					{
						Funcoes.showMessage(e.getMessage());
						return;
					}
					
					// Verifica se todos os itens estão com valores válidos.
					cursorOrcaItens.moveToFirst();
					// Any item with a unit price at or below zero stops the status change.
					for (int i = 0; i <= cursorOrcaItens.getCount() - 1; i++)
					{
						if (Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_UNITARIO"))).compareTo(BigDecimal.valueOf(0)) <= 0)
						{
							Funcoes.showMessage("O valor do produto não pode ser menor ou igual a 0: " + cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("DS_PRODUTO")));
							return;
						}
						cursorOrcaItens.moveToNext();
					}
					
					// Toggles the status: "F" reopens to "A", and anything else becomes "F".
					if (orca.getFG_SITUACAO().equals("F"))
					{ orca.setFG_SITUACAO("A"); } else { orca.setFG_SITUACAO("F"); }
					
					// Totals are recalculated before salvar so the saved row carries current
					// values.
					calculaTotalOrcamento();
					if (orca.salvar(false))
					{
						if (orca.getFG_SITUACAO().equals("A"))
						{
							btnFecharOrca.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
							Funcoes.showMessage("O orçamento foi reaberto, não será enviado.");
						}
						else
						{
							btnFecharOrca.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
							// On closing, GPS capture is flagged and requested and the screen
							// finishes; per the message, the quote is sent at the next sync.
							Funcoes.vbGuardaGPS = true;
							Funcoes.PegaGps();
							Funcoes.showMessage("O orçamento será enviado na próxima sincronização.");
							finish();
						}
					}
					else
					{
						// The status is toggled back, so the next press asks for the same change.
						orca.setFG_SITUACAO(orca.getFG_SITUACAO().equals("F") ? "A" : "F");
						Toast.makeText(Funcoes.context, "Não foi possível fechar o orçamento.", Toast.LENGTH_SHORT).show();
					}
				}
			});
	
			// Ao clicar sobre o item da listview será encaminhado para a tela de edição do item.
			listviewProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Moves the shared cursor to the tapped row, because detalheProduto reads
					// whatever row the cursor is on.
					cursorOrcaItens.moveToPosition(position);
					detalheProduto();
				}
			});
	
			/* Ao clicar e manter pressionado o item da listview, será exibido as opções para editar o item.*/
			listviewProdutos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions the cursor for the context-menu handlers, then returns false so
					// the long click is not consumed and the menu registered below opens.
					cursorOrcaItens.moveToPosition(position);
					// Abre menu de contexto
					return false;
				}
			});
	
			registerForContextMenu(listviewProdutos);
		}
		catch (Exception e)
		{
			Funcoes.showMessage("Não foi possível abrir o orçamento: " + e.getMessage());
		}
	}
	/** Called when an activity started for result returns. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, leaving orca and the tables untouched.
		if (resultCode == RESULT_OK) {
		
			if (requestCode == RESULT_CLIENTE)
			{
				String clienteCdMovel = data.getStringExtra("clienteSelecionado");
				String clienteNome = data.getStringExtra("clienteSelecionadoNome");
				String clienteCGCCPF = data.getStringExtra("clienteCGCCPF");
				edtCliente.setText(clienteNome);
				// Integer.valueOf throws if the code extra is missing or not numeric, and
				// String.valueOf turns a missing CGC/CPF extra into the text "null". The quote is
				// saved at once, but totals are not recalculated.
				orca.setCD_CLIENTEMV(Integer.valueOf(clienteCdMovel));
				orca.setNR_CLIENTECGCCPF(String.valueOf(clienteCGCCPF));
				orca.salvar(false);
			}
			else 
			if (requestCode == RESULT_CONDFAT)
			{
				String cdCondFat = data.getStringExtra("cdCondFat");
				String dsCondFat = data.getStringExtra("dsCondFat");
				// The new condition is read before CD_CONDFAT changes; the loop reprices each item
				// from its current table price.
				CondFat novaCondFat = new CondFat().getCondFatByCd(Integer.valueOf(cdCondFat));
				
				try
				{
					Cursor cursorItens = conexao.rawQuery("select CD_ORCAITEMMV from ORCAITEM where NR_ORCAMENTOMV = ?", new String[]{String.valueOf(orca.getNR_ORCAMENTOMV())} );
					
					edtCondFat.setText(dsCondFat);
					orca.setCD_CONDFAT(Integer.valueOf(cdCondFat));
					OrcaItem orcaItem = new OrcaItem();
		
					cursorItens.moveToFirst();
					for (int i = 0; i < cursorItens.getCount(); i++)
					{
						orcaItem.getOrcaItemByCdMV(cursorItens.getInt(cursorItens.getColumnIndex("CD_ORCAITEMMV")));
						BigDecimal vbdDesconto = (orcaItem.getVR_TOTLIQUIDO().multiply(new BigDecimal(100)).divide(orcaItem.getVR_ORIGINALPRODUTO(),4,RoundingMode.HALF_EVEN).subtract(new BigDecimal(100))).abs();

						Produto produto = new Produto();
						produto.getProdutoByCdMV(orcaItem.getCD_PRODUTOMV());
	
						BigDecimal vbdVrProduto = new BigDecimal(0);
					
						Date dataAtual = new Date();
						
						// Busca o valor na tabela de preço e procura se o produto está em promoção.
						if (orca.getFG_VAREJOATACADO().equals("V"))
						{
							// Retail uses VR_VENDA, or VR_PROMVAREJO when now lies strictly
							// between both promotion dates; wholesale below does the same with its
							// own fields. Any other flag leaves the price at zero.
							vbdVrProduto = produto.getVR_VENDA();
							if (produto.getDT_PROMOCAOVAR() != null && produto.getDT_PROMOCAOVARFINAL() != null)
							{
								if ((dataAtual.getTime() > produto.getDT_PROMOCAOVAR().getTime()) && (dataAtual.getTime() < produto.getDT_PROMOCAOVARFINAL().getTime()))
								{
									vbdVrProduto = produto.getVR_PROMVAREJO();
								}
							}
						}
						if (orca.getFG_VAREJOATACADO().equals("A"))
						{
							vbdVrProduto = produto.getVR_VENDAATACADO();
							if (produto.getDT_PROMOCAOATA() != null && produto.getDT_PROMOCAOATAFINAL() != null)
							{
								if ((dataAtual.getTime() > produto.getDT_PROMOCAOATA().getTime()) && (dataAtual.getTime() < produto.getDT_PROMOCAOATAFINAL().getTime()))
								{
									vbdVrProduto = produto.getVR_PROMATACADO();
								}
							}
						}

						// Define valor bruto sem nenhum desconto.
						orcaItem.setVR_UNITARIO(vbdVrProduto);
						// Original and unit price restart from the table price, and item discounts
						// are cleared.
						orcaItem.setVR_ORIGINALPRODUTO(vbdVrProduto);
						orcaItem.setVR_TOTDESCONTOS(new BigDecimal(0));
						
						// The gross total is quantity × table price, taken before the condition
						// factors below change VR_UNITARIO.
						orcaItem.setVR_TOTBRUTO(orcaItem.getQT_VENDA().multiply(orcaItem.getVR_UNITARIO()));
						
						// The factors of orca.getCondFat() are divided out at 10 decimals,
						// HALF_EVEN, and then those of the new condition are multiplied in. For
						// example, price 50 with a 10% increase on both gives 50 / 1.10 =
						// 45.4545454545, then × 1.10 = 49.99999999995.
						if (orca.getCondFat().getPcAcrescimo() > 0) { orcaItem.setVR_UNITARIO(orcaItem.getVR_UNITARIO().divide((BigDecimal.valueOf(1).add(BigDecimal.valueOf(orca.getCondFat().getPcAcrescimo()).divide(BigDecimal.valueOf(100)))), 10, RoundingMode.HALF_EVEN)); }
						if (orca.getCondFat().getPcDesconto() > 0) { orcaItem.setVR_UNITARIO(orcaItem.getVR_UNITARIO().divide((BigDecimal.valueOf(1).subtract(BigDecimal.valueOf(orca.getCondFat().getPcDesconto()).divide(BigDecimal.valueOf(100)))), 10, RoundingMode.HALF_EVEN)); }
						if (novaCondFat.getPcAcrescimo() > 0) { orcaItem.setVR_UNITARIO(orcaItem.getVR_UNITARIO().multiply((BigDecimal.valueOf(1).add(BigDecimal.valueOf(novaCondFat.getPcAcrescimo()).divide(BigDecimal.valueOf(100)))))); }
						if (novaCondFat.getPcDesconto() > 0) { orcaItem.setVR_UNITARIO(orcaItem.getVR_UNITARIO().multiply((BigDecimal.valueOf(1).subtract(BigDecimal.valueOf(novaCondFat.getPcDesconto()).divide(BigDecimal.valueOf(100)))))); }

						System.out.println("Script-> " + orcaItem.getVR_UNITARIO());
						
						// Each repriced item is saved before moving on; totals are recomputed once
						// after the loop.
						orcaItem.salvar();
						
						cursorItens.moveToNext();
					}
					cursorItens.close();
					// Recalculation runs before orca.salvar so the new condition and the fresh
					// totals are stored together.
					calculaTotalOrcamento();
					orca.salvar(false);
				}
				catch (Exception e)
				{
					// On failure the user gets both messages, and the totals are refreshed from
					// whatever items were already saved.
					Funcoes.showMessage(e.getMessage() + " - Troca condição de faturamento.");
					Funcoes.showMessage("Ocorreu um erro no calculo de preços, verifique os valores!");
					calculaTotalOrcamento();
				}
			}
			else
			if (requestCode == RESULT_PRODUTOADICIONA)
			{
				// A fresh item replaces any item left from an earlier edit.
				orcaItem = null;
				orcaItem = new OrcaItem();
	
				Produto produto = new Produto().getProdutoByCdMV(Integer.valueOf(data.getStringExtra("cdProdutoMV")));
	
				BigDecimal vbdVrProduto = new BigDecimal(0);
			
				Date dataAtual = new Date();
				
				// Busca o valor na tabela de preço e procura se o produto está em promoção.
				if (orca.getFG_VAREJOATACADO().equals("V"))
				{
					// Same price selection as in the condition-change branch: the table price, or
					// the promotional one inside its date window.
					vbdVrProduto = produto.getVR_VENDA();
					if (produto.getDT_PROMOCAOVAR() != null && produto.getDT_PROMOCAOVARFINAL() != null)
					{
						if ((dataAtual.getTime() > produto.getDT_PROMOCAOVAR().getTime()) && (dataAtual.getTime() < produto.getDT_PROMOCAOVARFINAL().getTime()))
						{
							vbdVrProduto = produto.getVR_PROMVAREJO();
						}
					}
				}
				if (orca.getFG_VAREJOATACADO().equals("A"))
				{
					vbdVrProduto = produto.getVR_VENDAATACADO();
					if (produto.getDT_PROMOCAOATA() != null && produto.getDT_PROMOCAOATAFINAL() != null)
					{
						if ((dataAtual.getTime() > produto.getDT_PROMOCAOATA().getTime()) && (dataAtual.getTime() < produto.getDT_PROMOCAOATAFINAL().getTime()))
						{
							vbdVrProduto = produto.getVR_PROMATACADO();
						}
					}
				}
				// Fim
	
				if (vbdVrProduto.compareTo(BigDecimal.valueOf(0)) == 0)
				{
					Funcoes.showMessage("Valor do produto não pode ser menor ou igual a zero.");
					return;
				}
				else
				{
					// Applies region and then condition adjustments in the same order as the
					// pcImpactoPreco factor. For example, price 20 with region +10% becomes 22,
					// and region -5% then gives 22 - 1.10 = 20.90.
					Cliente cliente = new Cliente().getClienteByCdMV(orca.getCD_CLIENTEMV());
					if (cliente.getCD_REGIAOVENDA() != null)
					{
						RegiaoVenda regiaoVenda = new RegiaoVenda().getRegiaoVendaByCd(cliente.getCD_REGIAOVENDA());
						if (regiaoVenda.getPC_ACRESCIMO().compareTo(BigDecimal.valueOf(0)) > 0)
						{
							vbdVrProduto = vbdVrProduto.multiply(BigDecimal.valueOf(1).add(regiaoVenda.getPC_ACRESCIMO().divide(BigDecimal.valueOf(100))));
						}
						if (regiaoVenda.getPC_DESCONTO().compareTo(BigDecimal.valueOf(0)) > 0)
						{
							vbdVrProduto = vbdVrProduto.subtract(vbdVrProduto.multiply(regiaoVenda.getPC_DESCONTO().divide(BigDecimal.valueOf(100))));
						}
					}
					
					CondFat condFat = new CondFat();
					condFat = condFat.getCondFatByCd(orca.getCD_CONDFAT());
					if (condFat.getCdCondFat() != null)
					{
						if (condFat.getPcAcrescimo() > 0) { vbdVrProduto = vbdVrProduto.multiply(BigDecimal.valueOf(1).add(BigDecimal.valueOf(condFat.getPcAcrescimo()).divide(BigDecimal.valueOf(100)))); }
					}
					if (condFat.getPcDesconto() > 0) { vbdVrProduto = vbdVrProduto.subtract(vbdVrProduto.multiply(BigDecimal.valueOf(condFat.getPcDesconto()).divide(BigDecimal.valueOf(100)))); }
					
					orcaItem.setCD_PRODUTO(produto.getCD_PRODUTO());
					orcaItem.setCD_PRODUTOMV(produto.getCD_PRODUTOMV());
					orcaItem.setNR_ORCAMENTOMV(orca.getNR_ORCAMENTOMV());
					// The item starts with quantity 1, every value set to the adjusted price and
					// no discount; it is not saved until the detail screen returns.
					orcaItem.setQT_VENDA(new BigDecimal(1));
					orcaItem.setVR_TOTBRUTO(vbdVrProduto);
					orcaItem.setVR_TOTLIQUIDO(vbdVrProduto);
					orcaItem.setVR_UNITARIO(vbdVrProduto);
					orcaItem.setVR_TOTDESCONTOS(new BigDecimal(0));
					orcaItem.setVR_ORIGINALPRODUTO(vbdVrProduto);
	
					// The detail screen receives the same values as strings; its result arrives in
					// RESULT_PRODUTODETALHE, which completes and saves orcaItem.
					Intent intent = new Intent(Funcoes.context, OrcaItemDetalheActivity.class);
					intent.putExtra("dsProduto", produto.getDS_PRODUTO());
					intent.putExtra("vrUnitario", vbdVrProduto.toString());
					intent.putExtra("vrTotBruto", vbdVrProduto.toString());
					intent.putExtra("vrOriginalProduto", vbdVrProduto.toString());
					intent.putExtra("cdProdutoMV", produto.getCD_PRODUTOMV().toString());
					intent.putExtra("cdProdutoFV", produto.getCD_PRODUTOFV().toString());
					intent.putExtra("Quantidade", "1");
					intent.putExtra("fgPermiteFracao", produto.getFG_PERMITEFRACAO());
					intent.putExtra("pcMaxDescto", produto.getPC_MAXDESCTO().toString());
					intent.putExtra("qtBonificacao", "0");
					intent.putExtra("fgVarejoAtacado", orca.getFG_VAREJOATACADO());
	
					startActivityForResult(intent,RESULT_PRODUTODETALHE);
				}
			}
			else
			if (requestCode == RESULT_PRODUTODETALHE)
			{
				// Item changes are refused for a published or closed quote.
				if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
				if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para alterar um item."); return; }
				
				// Quantity, unit price and bonus come back as text; the other fields keep what was
				// set when the screen was opened.
				orcaItem.setQT_VENDA(Funcoes.StrToBigDecimal(data.getStringExtra("Quantidade")));
				orcaItem.setVR_UNITARIO(Funcoes.StrToBigDecimal(data.getStringExtra("vrUnitario")));
				orcaItem.setQT_BONIFICACAO(Funcoes.StrToBigDecimal(data.getStringExtra("qtBonificacao")));
				
				//Verifica se existe alteração no valor original do produto. Somente possível a alteração de um item diferente do atual, no momento que um novo preço for estipulado.
				if (Vendedor.fgAlteraVrUnitario.equals("S"))
				{
					// When the seller may set unit prices ("S"), the original price is reset to
					// the current table price and raised to the unit price if that is higher. For
					// example, table 10 with a typed 12 stores 12, so the original never sits
					// below the unit price.
					orcaItem.setVR_ORIGINALPRODUTO(Funcoes.valorVendaProduto(orcaItem.getCD_PRODUTOMV(), orca.getFG_VAREJOATACADO()));
					if (orcaItem.getVR_UNITARIO().compareTo(orcaItem.getVR_ORIGINALPRODUTO()) > 0) { orcaItem.setVR_ORIGINALPRODUTO(orcaItem.getVR_UNITARIO());	}
				}
				
				// On a failed save, neither the totals nor orca are touched.
				if (!orcaItem.salvar())
				{
					Toast.makeText(Funcoes.context, "Não foi possível referenciar o item ao orçamento.", Toast.LENGTH_LONG).show();
				}
				else
				{
					calculaTotalOrcamento();
					orca.salvar(false);
				}
			}
			else
			if (requestCode == RESULT_OBSERVACOES)
			{
				// Only a published quote refuses new notes; a closed one ("F") still accepts them.
				if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return; }
				orca.setTXT_OBSERVACAO(data.getStringExtra("Observacoes"));
				orca.setDT_VALIDADE(Funcoes.StrToDate(data.getStringExtra("DtValidade"), "yyyy-MM-dd"));
				orca.setFG_FRETE(data.getIntExtra("Frete",0));
				orca.salvar(false);
				
				// Verifica se é para enviar o orçamento por e-mail.
				if (data.getBooleanExtra("EnviarEmail", false))
				{
					// The email step runs after the save, so it works from the stored quote
					// number.
					Funcoes.enviaOrcaEmail(getApplicationContext(), orca.getNR_ORCAMENTOMV());
				}
			}
			else if (requestCode == RESULT_DESCONTOS)
			{
				String vsDesconto = data.getStringExtra("vrDesconto");
				// A non-numeric amount is rejected before any division.
				if (! Funcoes.isNumeric(vsDesconto))
				{
					Toast.makeText(Funcoes.context, "O valor de desconto não é válido: " + vsDesconto, Toast.LENGTH_SHORT).show();
					return;
				}
				BigDecimal vrDesconto = Funcoes.StrToBigDecimal(vsDesconto);
				
				// Regra de negócio para definir % de desconto.
				BigDecimal pcDesconto = vrDesconto.multiply(BigDecimal.valueOf(100)).divide(orca.getVR_TOTBRUTO(),4,RoundingMode.HALF_EVEN);
				
				// Somente se a empresa permite o valor alterado.
				if (Vendedor.fgAlteraVrUnitario.equals("S"))
				{
					// Clears earlier discounts on every item first, so a new discount replaces the
					// previous one rather than adding to it.
					conexao.execSQL("update ORCAITEM set VR_UNITARIO = VR_ORIGINALPRODUTO, VR_TOTDESCONTOS = 0, VR_TOTLIQUIDO = VR_TOTBRUTO where NR_ORCAMENTOMV = ?", new String[]{ String.valueOf(orca.getNR_ORCAMENTOMV())} );
					// Distribui o percentual de desconto sobre os itens do orçamento
					
					Cursor cursorOrcaItem = conexao.rawQuery("select ORCAITEM.*, PRODUTO.PC_MAXDESCTO from ORCAITEM inner join PRODUTO on (PRODUTO.CD_PRODUTO = ORCAITEM.CD_PRODUTO) where NR_ORCAMENTOMV = ?", new String[] { String.valueOf(orca.getNR_ORCAMENTOMV()) });
					BigDecimal vrItemBruto = new BigDecimal(0);
					BigDecimal vrQtVenda = new BigDecimal(0);
					BigDecimal vrOriginalProduto = new BigDecimal(0);
					BigDecimal vrItemDesconto = new BigDecimal(0);
					BigDecimal vrTotalItemDesconto = new BigDecimal(0);
					BigDecimal vrItemDescontoUnitario = new BigDecimal(0);
					BigDecimal vrDescontoDiferenca = new BigDecimal(0);
					BigDecimal vrItemDescontoUnitarioArredondado = new BigDecimal(0);
					Integer cdOrcaItemMV = 0;
					BigDecimal vrItemDescontoArredondado = new BigDecimal(0);
					
					// Rows come from an inner join with PRODUTO on CD_PRODUTO to get each
					// product's PC_MAXDESCTO.
					cursorOrcaItem.moveToFirst();
					for (int i = 0; i <= cursorOrcaItem.getCount() - 1; i++)
					{
						cdOrcaItemMV = cursorOrcaItem.getInt(cursorOrcaItem.getColumnIndex("CD_ORCAITEMMV"));
						vrOriginalProduto = Funcoes.StrToBigDecimal(cursorOrcaItem.getString(cursorOrcaItem.getColumnIndex("VR_ORIGINALPRODUTO")));
						vrQtVenda = Funcoes.StrToBigDecimal(cursorOrcaItem.getString(cursorOrcaItem.getColumnIndex("QT_VENDA")));
						// Per item, gross = original × quantity, discount = percent × gross / 100
						// at two decimals, and unit discount = that discount / quantity at two
						// decimals.
						vrItemBruto = vrOriginalProduto.multiply(vrQtVenda);
						vrItemDesconto = pcDesconto.multiply(vrItemBruto).divide(BigDecimal.valueOf(100),2,RoundingMode.HALF_EVEN);
						vrItemDescontoUnitario = vrItemDesconto.divide(vrQtVenda,2,RoundingMode.HALF_EVEN);
						BigDecimal pcMaxDesctoProduto = Funcoes.StrToBigDecimal(cursorOrcaItem.getString(cursorOrcaItem.getColumnIndex("PC_MAXDESCTO")));
						
						// Define o valor com 2 casas decimais para os cálculos.
						vrItemDescontoUnitarioArredondado = vrOriginalProduto.subtract(vrOriginalProduto.subtract(vrItemDescontoUnitario));
						
						// The item discount is rebuilt from the rounded unit discount, so it is a
						// whole multiple of it, and the running total sums these values.
						vrItemDescontoArredondado = vrItemDescontoUnitarioArredondado.multiply(vrQtVenda);
						
						vrDescontoDiferenca = vrDescontoDiferenca.add(vrItemDescontoUnitarioArredondado);
						vrTotalItemDesconto = vrTotalItemDesconto.add(vrItemDescontoArredondado);
						
						
						// No último item da lista, caso o desconto distribuído difira do total, recalcula o desconto unitário.
						if (cursorOrcaItem.getPosition() == (cursorOrcaItem.getCount() - 1) && (vrDesconto.compareTo(vrTotalItemDesconto) != 0))
						{
							// On the last row, if the running total misses the requested amount,
							// the last item takes the remainder. For example, 10.00 over three
							// items of 10 at quantity 1 gives 33.3333%, 3.33 each and 9.99 in all,
							// so the last becomes (10 - 6.66) / 1 = 3.34.
							vrItemDescontoUnitario = vrDesconto.subtract(vrTotalItemDesconto.subtract(vrItemDescontoArredondado)).divide(vrQtVenda,2,RoundingMode.HALF_EVEN);
							vrItemDescontoUnitarioArredondado = vrOriginalProduto.subtract(vrOriginalProduto.subtract(vrItemDescontoUnitario));
							vrItemDescontoArredondado = vrItemDescontoUnitarioArredondado.multiply(vrQtVenda);
						}
						
						// With per-product limits on ("S"), a unit discount above PC_MAXDESCTO (as
						// a percent of the original price, two decimals, HALF_UP) is cut to the
						// cap, rounded down. For example, original 10, cap 5% and discount 0.80 is
						// 8.00%, so it becomes 0.50. The quote's total discount then ends below
						// the requested amount.
						if (Vendedor.fgDesctoProduto.equals("S"))
						{
							// Verifica o valor percentual do desconto
							if ((vrItemDescontoUnitarioArredondado.multiply(BigDecimal.valueOf(100)).divide(vrOriginalProduto,2,RoundingMode.HALF_UP).compareTo(pcMaxDesctoProduto) > 0))
							{
								Toast.makeText(Funcoes.context, "O valor de desconto supera ao permitido pela empresa ao produto " + cursorOrcaItem.getString(cursorOrcaItem.getColumnIndex("CD_PRODUTO")) + " : " + Funcoes.BigDecimalToStr(pcMaxDesctoProduto,2) + "%", Toast.LENGTH_SHORT).show();
								// Define desconto %
								vrItemDescontoUnitarioArredondado = (pcMaxDesctoProduto.multiply(vrOriginalProduto).divide(BigDecimal.valueOf(100),2,RoundingMode.DOWN));
								vrItemDescontoArredondado = vrItemDescontoUnitarioArredondado.multiply(vrQtVenda);
							}
						}
						// Stores the item discount, net = gross - discount, and unit = original -
						// unit discount, all from the values just settled.
						conexao.execSQL("update ORCAITEM set VR_TOTDESCONTOS = ?, VR_TOTLIQUIDO = VR_TOTBRUTO - ?, VR_UNITARIO = VR_ORIGINALPRODUTO - ? where CD_ORCAITEMMV = ?", new String[] { String.valueOf(vrItemDescontoArredondado), String.valueOf(vrItemDescontoArredondado), String.valueOf(vrItemDescontoUnitarioArredondado), String.valueOf(cdOrcaItemMV) });
						cursorOrcaItem.moveToNext();
					}
					cursorOrcaItem.close();
				}
				// Define sobre o desconto no pedido
				if (Vendedor.fgAlteraVrUnitario.equals("N"))
				{
					// Without unit price changes ("N"), items keep their prices and the discount
					// lives only on the ORCA row, with net = gross - discount at two decimals.
					conexao.execSQL("update ORCA set VR_TOTDESCONTOS = ?, VR_TOTBRUTO = ?, VR_TOTLIQUIDO = ? where NR_ORCAMENTOMV = ?", 
									new String[] { vsDesconto, String.valueOf(orca.getVR_TOTBRUTO()), Funcoes.BigDecimalToStr(orca.getVR_TOTBRUTO().subtract(Funcoes.StrToBigDecimal(vsDesconto)),2), String.valueOf(orca.getNR_ORCAMENTOMV()) });
				}
				// The in-memory totals follow the requested amount. calculaTotalOrcamento then
				// replaces them, from item sums for "S" or from the ORCA discount for "N".
				orca.setVR_TOTDESCONTOS(Funcoes.StrToBigDecimal(vsDesconto));
				orca.setVR_TOTLIQUIDO(orca.getVR_TOTBRUTO().subtract(Funcoes.StrToBigDecimal(vsDesconto)));
				
				calculaTotalOrcamento();
			}
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Opções");
		
		// Both entries carry the list view's id, so onContextItemSelected tells them apart by
		// title.
		menu.add(0, v.getId(), 0, "Excluir produto");
		menu.add(0, v.getId(), 0, "Alterar venda");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle()=="Excluir produto")
		{
			if (orca.getFG_SITUACAO().equals("T")) { Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado."); return true; }
			if (orca.getFG_SITUACAO().equals("F")) { Funcoes.showMessage("Reabra o orçamento para continuar."); return true; }
			
			// Deletes the row the long click positioned the cursor on.
			conexao.execSQL("delete from ORCAITEM where CD_ORCAITEMMV = ?", new String[]{cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("CD_ORCAITEMMV"))});
			// Priorize a definição do valor bruto.
			if (Vendedor.fgAlteraVrUnitario.equals("N") && orca.getVR_TOTDESCONTOS().compareTo( BigDecimal.valueOf(0)) > 0)
			{
				// With a header-only discount ("N"), deleting an item drops that discount and
				// subtracts the item's gross from the total. The gross is read from the old cursor
				// row, which still holds it because the cursor is requeried only afterwards in
				// calculaTotalOrcamento.
				orca.setVR_TOTBRUTO(orca.getVR_TOTBRUTO().subtract(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_TOTBRUTO")))));
				orca.setVR_TOTLIQUIDO(orca.getVR_TOTBRUTO());
				orca.setVR_TOTDESCONTOS(BigDecimal.valueOf(0));
				conexao.execSQL("update ORCA set VR_TOTDESCONTOS = ?, VR_TOTLIQUIDO = ?, VR_TOTBRUTO = ? where NR_ORCAMENTOMV = ?",
					new String[] {String.valueOf(orca.getVR_TOTDESCONTOS()), String.valueOf(orca.getVR_TOTLIQUIDO()), String.valueOf(orca.getVR_TOTBRUTO()), String.valueOf(orca.getNR_ORCAMENTOMV())} );
			}
			calculaTotalOrcamento();
			return true;
		}
		else
		if (item.getTitle()=="Alterar venda")
		{
			// Opens the detail for the long-pressed row.
			detalheProduto();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Sums gross, discounts, net and quantity over every ORCAITEM row of the quote and shows them.
	 * With "S" the item sums are written to ORCA; with "N" the discount is read from ORCA and net
	 * = summed gross - that discount, so gross 200 with discount 15 gives 185. carregaItens runs
	 * last, even after an exception.
	 */
	private void calculaTotalOrcamento()
	{
		try
		{
			BigDecimal totalLiquido = new BigDecimal(0);
			BigDecimal totalBruto = new BigDecimal(0);
			BigDecimal totalDescontos = new BigDecimal(0);
			BigDecimal totalQtdUnitaria = new BigDecimal(0);
			
			Cursor cursorItens = conexao.rawQuery("select VR_TOTBRUTO, VR_TOTDESCONTOS, VR_TOTLIQUIDO, QT_VENDA from ORCAITEM where NR_ORCAMENTOMV = ?", new String[]{String.valueOf(orca.getNR_ORCAMENTOMV())} );
			cursorItens.moveToFirst();
	
			for (int i = 0; i < cursorItens.getCount(); i++)
			{
				// calcula o orçamento
				totalLiquido = totalLiquido.add(Funcoes.StrToBigDecimal(cursorItens.getString(cursorItens.getColumnIndex("VR_TOTLIQUIDO"))));
				totalBruto = totalBruto.add(Funcoes.StrToBigDecimal(cursorItens.getString(cursorItens.getColumnIndex("VR_TOTBRUTO"))));
				totalDescontos = totalDescontos.add(Funcoes.StrToBigDecimal(cursorItens.getString(cursorItens.getColumnIndex("VR_TOTDESCONTOS"))));
				totalQtdUnitaria = totalQtdUnitaria.add(Funcoes.StrToBigDecimal(cursorItens.getString(cursorItens.getColumnIndex("QT_VENDA"))));
							
				cursorItens.moveToNext();
			}
			orca.setVR_TOTBRUTO(totalBruto);
			orca.setVR_TOTLIQUIDO(totalLiquido);
			
			// Atualiza a totalização do orçamento em tela
			txtTotalBruto.setText("Bruto: " + Funcoes.BigDecimalToStr(totalBruto, 2));
			// Counts ORCAITEM rows without the PRODUTO join, so it can exceed the number of rows
			// listed.
			txtTotalQtdItens.setText("Produtos: " + String.valueOf(cursorItens.getCount()));
			txtQtdTotalUnit.setText("Unidades: " + Funcoes.BigDecimalToStr(totalQtdUnitaria, 3));
			cursorItens.close();
	
			// Atualiza valor líquido e desconto caso não exista travas no sistema correspondente aos descontos.
			if (Vendedor.fgAlteraVrUnitario.equals("S"))
			{
				conexao.execSQL("update ORCA set VR_TOTBRUTO = ?, VR_TOTLIQUIDO = ?, VR_TOTDESCONTOS = ? where NR_ORCAMENTOMV = ?", new String[]{ String.valueOf(totalBruto), String.valueOf(totalLiquido), String.valueOf(totalDescontos), String.valueOf(orca.getNR_ORCAMENTOMV())} );
				orca.setVR_TOTDESCONTOS(totalDescontos);
				txtTotalDescontos.setText("Desc: " + Funcoes.BigDecimalToStr(totalDescontos, 2));
				txtTotalLiquido.setText("Líq: " + Funcoes.BigDecimalToStr(totalLiquido, 2));
			}
			
			if (Vendedor.fgAlteraVrUnitario.equals("N"))
			{
				Cursor cursorOrcamento = conexao.rawQuery("select VR_TOTBRUTO, VR_TOTLIQUIDO, VR_TOTDESCONTOS from ORCA where NR_ORCAMENTOMV = ?", new String[]{String.valueOf(orca.getNR_ORCAMENTOMV())} );
				cursorOrcamento.moveToFirst();
				orca.setVR_TOTDESCONTOS(Funcoes.StrToBigDecimal(cursorOrcamento.getString(cursorOrcamento.getColumnIndex("VR_TOTDESCONTOS"))));
				cursorOrcamento.close();
				orca.setVR_TOTLIQUIDO(totalBruto.subtract(orca.getVR_TOTDESCONTOS()));
				txtTotalDescontos.setText("Desc: " + Funcoes.BigDecimalToStr(orca.getVR_TOTDESCONTOS(), 2));
				txtTotalLiquido.setText("Líq: " + Funcoes.BigDecimalToStr(orca.getVR_TOTLIQUIDO(), 2));
			}
		}
		catch (Exception e)
		{
			Funcoes.showMessage("Não foi possível calcular o total do orçamento. " + e.getMessage());
		}
		carregaItens();
	}
	
	/**
	 * Called only at the end of calculaTotalOrcamento, so every recalculation also refreshes the
	 * list.
	 */
	private void carregaItens()
	{
		try
		{
			// The inner join hides any item whose product is missing from PRODUTO, in the list and
			// in every check that walks this cursor. The cursor it replaces is closed first.
			if (cursorOrcaItens != null) cursorOrcaItens.close();
			cursorOrcaItens = conexao.rawQuery("select ORCAITEM.*, PRODUTO.DS_PRODUTO, PRODUTO.CD_PRODUTOFV, PRODUTO.CD_PRODUTO, PRODUTO.FG_PERMITEFRACAO, PRODUTO.PC_MAXDESCTO from ORCAITEM inner join PRODUTO on (PRODUTO.CD_PRODUTOMV = ORCAITEM.CD_PRODUTOMV) where ORCAITEM.NR_ORCAMENTOMV = ?", new String[]{ String.valueOf(orca.getNR_ORCAMENTOMV()) });
			// A new adapter is built on each requery, so the list always shows the latest cursor.
			orcaItemListaAdapter = new OrcaItemListaAdapter(Funcoes.context, cursorOrcaItens);
			listviewProdutos.setAdapter(orcaItemListaAdapter);
		}
		catch (Exception e)
		{
			Funcoes.showMessage("Não foi possível carregar os itens. " + e.getMessage());
		}
	}
	/**
	 * Copies the row under cursorOrcaItens into a new orcaItem and opens the detail screen with
	 * the same values as text, so callers must position the cursor first. Items priced at zero or
	 * below are refused.
	 */
	private void detalheProduto()
	{
		try
		{
			if (Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_UNITARIO"))).compareTo(BigDecimal.valueOf(0)) <= 0) { Funcoes.showMessage("O valor não pode ser inferior ou igual a 0."); return; }
			
			orcaItem = null;
			orcaItem = new OrcaItem();
			
			orcaItem.setCD_PRODUTO(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("CD_PRODUTO")));
			orcaItem.setCD_PRODUTOMV(cursorOrcaItens.getInt(cursorOrcaItens.getColumnIndex("CD_PRODUTOMV")));
			orcaItem.setNR_ORCAMENTOMV(orca.getNR_ORCAMENTOMV());
			orcaItem.setQT_VENDA(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("QT_VENDA"))));
			orcaItem.setVR_TOTBRUTO(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_TOTBRUTO"))));
			orcaItem.setVR_TOTLIQUIDO(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_TOTLIQUIDO"))));
			orcaItem.setVR_UNITARIO(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_UNITARIO"))));
			orcaItem.setVR_TOTDESCONTOS(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_TOTDESCONTOS"))));
			orcaItem.setVR_ORIGINALPRODUTO(Funcoes.StrToBigDecimal(cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_ORIGINALPRODUTO"))));
	
			Intent intent = new Intent(Funcoes.context, OrcaItemDetalheActivity.class);
			intent.putExtra("dsProduto", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("DS_PRODUTO")));
			intent.putExtra("vrUnitario", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_UNITARIO")));
			intent.putExtra("vrTotBruto", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_TOTBRUTO")));
			intent.putExtra("cdProdutoMV", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("CD_PRODUTOMV")));
			intent.putExtra("cdProdutoFV", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("CD_PRODUTOFV")));
			intent.putExtra("Quantidade", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("QT_VENDA")));
			intent.putExtra("vrOriginalProduto", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("VR_ORIGINALPRODUTO")));
			intent.putExtra("fgPermiteFracao", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("FG_PERMITEFRACAO")));
			intent.putExtra("pcMaxDescto", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("PC_MAXDESCTO")));
			intent.putExtra("qtBonificacao", cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("QT_BONIFICACAO")));
			intent.putExtra("fgVarejoAtacado", orca.getFG_VAREJOATACADO());
	
			// The result returns to the RESULT_PRODUTODETALHE branch, which saves this orcaItem.
			startActivityForResult(intent,RESULT_PRODUTODETALHE);
		}
		catch (Exception e)
		{
			Funcoes.showMessage("Não foi possível carregar o detalhe do produto. " + e.getMessage());
		}
	}
	
	/**
	 * Resets every listed item to the plain table price for the newly chosen retail or wholesale
	 * flag, with no discount and gross and net = price × quantity. Unlike the add-product path, no
	 * region or condition factor is applied.
	 */
	private void atualizaValorVarejoAtacado()
	{
		if (cursorOrcaItens == null)
		{
			// A new quote that was never recalculated has no cursor, so the switch only shows this
			// message, and the flag set by the listener stays in memory.
			Funcoes.showMessage("Sem produtos para atualizar.");
			return;
		}

		String vsItensExcluidos = "";
		cursorOrcaItens.moveToFirst();
		for (int i = 0; i <= cursorOrcaItens.getCount() - 1; i++)
		{
			// Funcoes.valorVendaProduto is asked for the price under the flag the radio listener
			// just stored on orca.
			BigDecimal vrProduto = Funcoes.valorVendaProduto(cursorOrcaItens.getInt(cursorOrcaItens.getColumnIndex("CD_PRODUTOMV")), orca.getFG_VAREJOATACADO());
			
			// Atualiza o valor dos itens de acordo com a nova seleção de varejo ou atacado.
			conexao.execSQL("UPDATE ORCAITEM SET VR_ORIGINALPRODUTO = ?, VR_UNITARIO = ?, VR_TOTDESCONTOS = ?, VR_TOTBRUTO = ? * QT_VENDA, VR_TOTLIQUIDO = ? * QT_VENDA WHERE CD_ORCAITEMMV = ?", 
				new String[] { String.valueOf(vrProduto), String.valueOf(vrProduto),
					String.valueOf(0),String.valueOf(vrProduto),String.valueOf(vrProduto),
					cursorOrcaItens.getString(cursorOrcaItens.getColumnIndex("CD_ORCAITEMMV")) } );
			cursorOrcaItens.moveToNext();
		}
		// salvar persists the new flag; the recalculation then refreshes the totals and requeries
		// the list.
		orca.salvar(false);
		calculaTotalOrcamento();
		if (vsItensExcluidos != "") { vsItensExcluidos = " Excluidos: " + vsItensExcluidos; }
		Funcoes.showMessage("O valor dos itens foram redefinidos." + vsItensExcluidos);
	}
}
