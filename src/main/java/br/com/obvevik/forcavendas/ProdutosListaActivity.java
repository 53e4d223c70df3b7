/*
 * Lets the user search the company's active products and pick one, handing its codes, price and
 * limits back to the calling activity in a result Intent. onCreate reads the retail/wholesale
 * flag, the price percentage and the highlight list from the extras. It then restores the last
 * search text, opens one connection for the screen's lifetime and runs the search once. Each
 * search replaces the shared cursor produtosLista, which the adapter draws from. The click
 * handlers position that cursor before retornaProduto reads its current row.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

public class ProdutosListaActivity extends Activity {
    ListView listviewProdutos;
    Cursor produtosLista = null;
    /**
     * Only "A" switches to wholesale prices, both here and in the adapter; any other value uses
     * VR_VENDA.
     */
    String fgVarejoAtacado = "V";
    /**
     * An empty string turns off code coloring in the adapter.
     */
    String produtosColoridos = "";
    /**
     * Percentage applied to the prices shown in the list. With 100 the prices are unchanged.
     */
    BigDecimal pcImpactoPreco = BigDecimal.valueOf(100);

    TextView edtPesquisa;
    Button btnPesquisa;

    ProdutosListaAdapter customAdapter;
    SQLiteDatabase conexao;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produtoslista);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fgVarejoAtacado = extras.getString("fgVarejoAtacado");
            // Falls back to 100 when the key is missing. A float of 90 becomes the BigDecimal
            // 90.0.
            pcImpactoPreco = BigDecimal.valueOf(extras.getFloat("pcImpactoPreco", 100));
            try{
                produtosColoridos = extras.getString("produtosColoridos", "");
            }catch (Exception ex){}
        }

        edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
        listviewProdutos = (ListView) findViewById(R.id.listviewProdutos);

        // Mostra ultima pesquisa
        edtPesquisa.setText(Funcoes.ultimaConsultaProduto);

        // This single connection serves every search on the screen. It is released in onDestroy
        // through dbHelper.
        dbHelper = new DatabaseHelper(getApplicationContext());
        conexao = dbHelper.getWritableDatabase();

        btnPesquisa = (Button) findViewById(R.id.btnPesquisa);
        btnPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text matches anywhere in description, code or reference. Rows with
                // FG_ATIVO 'S', SQL NULL or the text 'null' count as active. Empty text gives
                // "%%", which lists every active product of the company. The cursor it replaces
                // is closed.
                if (produtosLista != null) produtosLista.close();
                produtosLista = conexao.rawQuery("select * from PRODUTO where (DS_PRODUTO like ? or CD_PRODUTO like ? or DS_REFERENCIA like ?) and CD_EMPRESA = ? and (FG_ATIVO = 'S' or FG_ATIVO is null or FG_ATIVO = 'null') order by DS_PRODUTO asc",
                        new String[]{"%" + edtPesquisa.getText().toString() + "%",
                                "%" + edtPesquisa.getText().toString() + "%",
                                "%" + edtPesquisa.getText().toString() + "%",
                                String.valueOf(Empresa.codigo)});

                // A new adapter wraps each new cursor, together with the current pricing and
                // highlight settings.
                customAdapter = new ProdutosListaAdapter(Funcoes.context, produtosLista, fgVarejoAtacado, produtosColoridos, pcImpactoPreco);
                listviewProdutos.setAdapter(customAdapter);
                // Saved globally, so the next time the screen opens the same text is restored into
                // the search box.
                Funcoes.ultimaConsultaProduto = edtPesquisa.getText().toString();
            }
        });

        // Runs the restored search right away, so the list is filled before the user does
        // anything.
        btnPesquisa.callOnClick();

        customAdapter = new ProdutosListaAdapter(Funcoes.context, produtosLista, fgVarejoAtacado, produtosColoridos, pcImpactoPreco);
        listviewProdutos.setAdapter(customAdapter);

        // Seleciona o item
        listviewProdutos.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so that the next opening of the screen scrolls back to this row (see
                // below). The position refers to the list as it was when the row was clicked.
                Funcoes.ultimoProdutoSelecionado = position;
                // retornaProduto reads whatever row the cursor is on, and the adapter moves the
                // same cursor while drawing. The cursor must therefore be placed on the clicked
                // row first.
                produtosLista.moveToPosition(position);
                retornaProduto();
            }
        });

        // Posiciona o cursor no item pressionado
        listviewProdutos.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so the context menu registered
                // below still opens. Its "Selecionar produto" item then returns this row.
                produtosLista.moveToPosition(position);
                return false;
            }
        });

        registerForContextMenu(listviewProdutos);
        // Position 0 is skipped because the list already starts at the top.
        if (Funcoes.ultimoProdutoSelecionado != 0) {
            listviewProdutos.setSelection(Funcoes.ultimoProdutoSelecionado);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");
        // The item is identified by its title when it is chosen, so this text and the one checked
        // in onContextItemSelected must stay equal.
        menu.add(0, v.getId(), 0, "Selecionar produto");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Selecionar produto") {
            retornaProduto();
            return true;
        }
        return false;
    }

    /**
     * Precondition: produtosLista must already be positioned on the chosen row. Every value is
     * passed as a string.
     */
    public void retornaProduto(){
        Intent intent = new Intent();
        intent.putExtra("cdProdutoMV", produtosLista.getString(produtosLista.getColumnIndex("CD_PRODUTOMV")));
        intent.putExtra("cdProdutoFV", produtosLista.getString(produtosLista.getColumnIndex("CD_PRODUTOFV")));
        intent.putExtra("cdProduto", produtosLista.getString(produtosLista.getColumnIndex("CD_PRODUTO")));
        intent.putExtra("dsProduto", produtosLista.getString(produtosLista.getColumnIndex("DS_PRODUTO")));

        // In wholesale mode, a value that Funcoes.isNumeric rejects is sent as "0". The retail
        // price is passed as stored. Neither price is scaled by pcImpactoPreco, unlike the prices
        // shown in the list.
        if (fgVarejoAtacado.equals("A")){
            if (!Funcoes.isNumeric(produtosLista.getString(produtosLista.getColumnIndex("VR_VENDAATACADO")))){
                intent.putExtra("vrProduto", "0");
            }else{
                intent.putExtra("vrProduto", produtosLista.getString(produtosLista.getColumnIndex("VR_VENDAATACADO")));
            }
        }else{
            intent.putExtra("vrProduto", produtosLista.getString(produtosLista.getColumnIndex("VR_VENDA")));
        }
        intent.putExtra("fgPermiteFracao", produtosLista.getString(produtosLista.getColumnIndex("FG_PERMITEFRACAO")));
        intent.putExtra("pcMaxDescto", produtosLista.getString(produtosLista.getColumnIndex("PC_MAXDESCTO")));

        // The caller receives RESULT_OK with these extras, and finish closes this screen.
        setResult(RESULT_OK, intent);
        finish(); // fecha a activity
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (produtosLista != null) produtosLista.close();
        // Closing the helper also closes the database it opened in onCreate.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
