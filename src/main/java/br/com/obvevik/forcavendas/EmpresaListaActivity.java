/*
 * Lets the current seller choose one of the companies linked to them and hands that company's data
 * back to the calling activity as a result. It joins VENDEDOREMPRESAS with EMPRESA for
 * Vendedor.codigo and shows the rows through EmpresaListaAdapter. On a tap, it copies the chosen
 * row into Intent extras, sets RESULT_OK and finishes. When the seller has exactly one company,
 * that company is returned at once without waiting for a tap. The list adapter, the click handler
 * and retornaEmpresa all share one cursor, which is closed in onDestroy.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class EmpresaListaActivity extends Activity {
    ListView listviewEmpresa;
    /**
     * The cursor's current position decides which company retornaEmpresa returns.
     */
    Cursor cursorEmpresas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.empresalista);
            listviewEmpresa = (ListView) findViewById(R.id.listviewEmpresa);

            DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase conexao = dbHelper.getWritableDatabase();
            // The join yields one row for each company linked to the seller. The trailing select
            // items repeat the two timestamps from the link table after every EMPRESA column.
            cursorEmpresas = conexao.rawQuery("select VENDEDOREMPRESAS.*, EMPRESA.*, VENDEDOREMPRESAS.DH_ATUALIZACAO, VENDEDOREMPRESAS.DH_ATUALIZACAOUP from VENDEDOREMPRESAS inner join EMPRESA on (EMPRESA.CD_EMPRESA = VENDEDOREMPRESAS.CD_EMPRESA) where VENDEDOREMPRESAS.CD_VENDEDOR = ?", new String[] { String.valueOf(Vendedor.codigo) });

            // With exactly one row the result is returned at once. finish does not end onCreate,
            // so the listener and adapter below are still set up on the closing screen. With no
            // rows the list is empty, and the caller gets the default canceled result when the
            // user leaves.
            if (cursorEmpresas.getCount() == 1)
            {
                cursorEmpresas.moveToFirst();
                retornaEmpresa();
            }

            listviewEmpresa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        //INFORMA A POSIÇÃO NO CURSOR PARA OBTER O CODIGO CORRESPONDENTE
                        cursorEmpresas.moveToPosition(position);
                        retornaEmpresa();
                    }
                    catch (Exception ex)
                    {
                        Funcoes.showMessage("EmpLisAc listClick: " + ex.getMessage());
                    }
                }
            });

            listviewEmpresa.setAdapter(new EmpresaListaAdapter(Funcoes.context, cursorEmpresas));
        }
        catch (Exception ex)
        {
            Funcoes.showMessage("EmpLisAc: " + ex.getMessage());
        }

    }

    private void retornaEmpresa()
    {
        try
        {
            Intent intent = new Intent();
            // Only cdEmpresa is sent as an int. Every other extra, cdCidade included, carries the
            // column's text, so the caller reads them back as strings.
            intent.putExtra("cdEmpresa", cursorEmpresas.getInt(cursorEmpresas.getColumnIndex("CD_EMPRESA")));
            intent.putExtra("pcDesconto", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("PC_DESCONTO")));
            intent.putExtra("fgAlteraVrUnitario", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_ALTERAVRUNITARIO")));
            intent.putExtra("nrCNPJ", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NR_CGCCPF")));
            intent.putExtra("nmEmpresa", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NM_EMPRESA")));
            intent.putExtra("dtAtualizacao", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("DH_ATUALIZACAO")));
            intent.putExtra("dtAtualizacaoUp", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("DH_ATUALIZACAOUP")));
            intent.putExtra("fgDesctoProduto", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_DESCTOPRODUTO")));
            intent.putExtra("fgBonificacao", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_BONIFICACAO")));
            intent.putExtra("fgVarejoAtacado", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_VAREJOATACADO")));
            intent.putExtra("nrTelefone", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NR_TELEFONE")));
            intent.putExtra("dsEndereco", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("DS_ENDERECO")));
            intent.putExtra("nrCep", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NR_CEP")));
            intent.putExtra("cdCidade", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("CD_CIDADE")));
            intent.putExtra("dsBairro", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("DS_BAIRRO")));
            intent.putExtra("fgVendedorAlteraCliente", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_VENDEDORALTERACLIENTE")));
            intent.putExtra("fgVendedorCadastraCliente", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("FG_VENDEDORCADASTRACLIENTE")));
            intent.putExtra("dsVendedorAlteraCamposCliente", cursorEmpresas.getString(cursorEmpresas.getColumnIndex("DS_VENDEDORALTERACAMPOSCLIENTE")));

            // The result is set before finish so that the caller receives these extras.
            setResult(RESULT_OK, intent);
            finish();
        }
        catch (Exception ex)
        {
            // If a column name is not in the cursor, getColumnIndex gives -1 and the read throws.
            // In that case no result is set and the screen stays open showing the message.
            Funcoes.showMessage("EmpListAc retEmp: " + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The companies cursor stays open while the screen lives.
        if (cursorEmpresas != null) cursorEmpresas.close();
        super.onDestroy();
    }
}
