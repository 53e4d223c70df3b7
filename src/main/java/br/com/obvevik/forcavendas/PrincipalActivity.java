/*
 * Starts the app and keeps its session in static fields. It sets the shared context, loads the
 * seller from the local VENDEDOR table into Vendedor, then asks EmpresaListaActivity for a
 * company. The returned extras are copied into Empresa and into the seller's per-company settings
 * on Vendedor. Startup and the change-company button use the same request code, so
 * onActivityResult handles both alike. The new-client and new-budget buttons first clear the
 * static cursor those screens read.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import br.com.obvevik.forcavendas.relatorios.RelTotalOrcamentosActivity;

/**
 * Launcher: loads the seller, asks EmpresaListaActivity for the company and shows the menu.
 */
public class PrincipalActivity extends Activity implements View.OnClickListener {

    private static final int RESULT_EMPRESA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first: showMessage and the DatabaseHelper below both use Funcoes.context.
        // The application context is stored because the field is static and outlives this
        // activity.
        Funcoes.context = getApplicationContext();
        setContentView(R.layout.principal);

        // All eight menu buttons share one listener, and onClick tells them apart by id.
        for (int id : new int[]{R.id.btnClientes, R.id.btnNovoCliente, R.id.btnNovoOrcamento, R.id.btnOrcamentos,
                R.id.btnOrdensServico, R.id.btnConfiguracoes, R.id.btnRelTotalOrcamentos, R.id.btnTrocarEmpresa}) {
            findViewById(id).setOnClickListener(this);
        }

        SQLiteDatabase conexao = new DatabaseHelper(Funcoes.context).getWritableDatabase();
        try (Cursor vendedor = conexao.rawQuery("select * from VENDEDOR", null)) {
            // With an empty VENDEDOR table the method returns here. The company list is then not
            // opened at startup, and a company can only be picked later through the change-company
            // button.
            if (!vendedor.moveToFirst()) {
                Funcoes.showMessage("Nenhum vendedor encontrado. Sincronize os dados com a empresa.");
                return;
            }
            // Only the first row is read; any further sellers are ignored.
            Vendedor.codigo = vendedor.getInt(vendedor.getColumnIndex("CD_VENDEDOR"));
            Vendedor.nome = vendedor.getString(vendedor.getColumnIndex("NM_VENDEDOR"));
            Vendedor.cpf = vendedor.getString(vendedor.getColumnIndex("NR_CPF"));
            Vendedor.senha = vendedor.getString(vendedor.getColumnIndex("DS_SENHA"));
            Vendedor.nomeImpressao = vendedor.getString(vendedor.getColumnIndex("NM_IMPRESSAO"));
            Vendedor.email = vendedor.getString(vendedor.getColumnIndex("DS_EMAIL"));
            Vendedor.telefone = vendedor.getString(vendedor.getColumnIndex("NR_TELEFONE"));
            Vendedor.telefone2 = vendedor.getString(vendedor.getColumnIndex("NR_TELEFONE2"));
        }
        // The chosen company comes back through onActivityResult under RESULT_EMPRESA.
        startActivityForResult(new Intent(this, EmpresaListaActivity.class), RESULT_EMPRESA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves Empresa and Vendedor as they were.
        if (requestCode == RESULT_EMPRESA && resultCode == RESULT_OK) {
            Empresa.codigo = data.getIntExtra("cdEmpresa", 0);
            Empresa.nome = data.getStringExtra("nmEmpresa");
            Empresa.cgcCpf = data.getStringExtra("nrCNPJ");
            Empresa.telefone = data.getStringExtra("nrTelefone");
            Empresa.endereco = data.getStringExtra("dsEndereco");
            Empresa.bairro = data.getStringExtra("dsBairro");
            Empresa.cep = data.getStringExtra("nrCep");
            // The city code arrives as text; StrToBigDecimal turns a missing or non-numeric value
            // into 0.
            Empresa.cidade = Funcoes.StrToBigDecimal(data.getStringExtra("cdCidade")).intValue();
            // With an empty pattern, StrToDate tries each stored and on-screen format in turn, and
            // text matching none leaves the date null.
            Empresa.dtAtualizacao = Funcoes.StrToDate(data.getStringExtra("dtAtualizacao"), "");
            Empresa.dtAtualizacaoUp = Funcoes.StrToDate(data.getStringExtra("dtAtualizacaoUp"), "");
            Empresa.fgVendedorAlteraCliente = data.getStringExtra("fgVendedorAlteraCliente");
            Empresa.fgVendedorCadastraCliente = data.getStringExtra("fgVendedorCadastraCliente");
            Empresa.dsVendedorAlteraCamposCliente = data.getStringExtra("dsVendedorAlteraCamposCliente");
            // These seller settings arrive with the company, so picking another company replaces
            // them; a missing discount becomes 0.
            Vendedor.pcDesconto = Funcoes.StrToBigDecimal(data.getStringExtra("pcDesconto"));
            Vendedor.fgAlteraVrUnitario = data.getStringExtra("fgAlteraVrUnitario");
            Vendedor.fgDesctoProduto = data.getStringExtra("fgDesctoProduto");
            Vendedor.fgBonificacao = data.getStringExtra("fgBonificacao");
            Vendedor.fgVarejoAtacado = data.getStringExtra("fgVarejoAtacado");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClientes:
                startActivity(new Intent(this, ClienteListaActivity.class));
                break;
            case R.id.btnNovoCliente:
                // Cleared so ClienteActivity does not receive the client that
                // Funcoes.DetalheCliente last loaded.
                ClienteActivity.cursorCliente = null;
                startActivity(new Intent(this, ClienteActivity.class));
                break;
            case R.id.btnNovoOrcamento:
                // Cleared before opening, like cursorCliente above, so no budget cursor from an
                // earlier screen is left for OrcaActivity.
                OrcaActivity.cursorOrca = null;
                startActivity(new Intent(this, OrcaActivity.class));
                break;
            case R.id.btnOrcamentos:
                startActivity(new Intent(this, OrcaListaActivity.class));
                break;
            case R.id.btnOrdensServico:
                startActivity(new Intent(this, OrdemServicoListaActivity.class));
                break;
            case R.id.btnConfiguracoes:
                startActivity(new Intent(this, ConfiguracoesActivity.class));
                break;
            case R.id.btnRelTotalOrcamentos:
                startActivity(new Intent(this, RelTotalOrcamentosActivity.class));
                break;
            case R.id.btnTrocarEmpresa:
                // Uses the same request code as startup, so the new company goes through the same
                // branch of onActivityResult.
                startActivityForResult(new Intent(this, EmpresaListaActivity.class), RESULT_EMPRESA);
                break;
        }
    }
}
