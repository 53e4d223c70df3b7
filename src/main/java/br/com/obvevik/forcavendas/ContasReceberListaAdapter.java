/*
 * Draws one row for each receivable title in the cursor, showing the title number, document type,
 * issue and due dates, installment number and formatted amount. The due date is colored red once
 * it has passed. The activity that passes in the cursor owns it; getView moves it to each row's
 * position as that row is drawn.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

public class ContasReceberListaAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    Cursor contasReceberLista;

    public ContasReceberListaAdapter(Context applicationContext, Cursor contasReceberLista) {
        context = Funcoes.context;
        this.contasReceberLista = contasReceberLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return contasReceberLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        try
        {
            //CONFIGURA A LISTA PARA EXIBIR OS CAMPOS
            view = inflater.inflate(R.layout.contasreceberlistaadapter, null);
            TextView txtTitulo = (TextView) view.findViewById(R.id.txtNrNota);
            TextView txtTipoDocto = (TextView) view.findViewById(R.id.txtTipoDocto);
            TextView txtDtEmissao = (TextView) view.findViewById(R.id.txtDtEmissao);
            TextView txtDtVencimento = (TextView) view.findViewById(R.id.txtDtVencimento);
            TextView txtParcela = (TextView) view.findViewById(R.id.txtValorBruto);
            TextView txtValor = (TextView) view.findViewById(R.id.txtValor);

            // A fresh view is inflated on every call, so nothing set for one row, such as the red
            // color, carries over to another.
            contasReceberLista.moveToPosition(i);
            txtTitulo.setText("Título: " + contasReceberLista.getString(contasReceberLista.getColumnIndex("NR_TITULO")));
            txtTipoDocto.setText("Doc: " + contasReceberLista.getString(contasReceberLista.getColumnIndex("CD_TIPODOCTO")));

            txtDtEmissao.setText("Emissão: " + Funcoes.FormataData(contasReceberLista.getString(contasReceberLista.getColumnIndex("DT_EMISSAO"))));
            txtDtVencimento.setText("Vencimento: " + Funcoes.FormataData(contasReceberLista.getString(contasReceberLista.getColumnIndex("DT_VENCIMENTO"))));
            txtParcela.setText("Parcela: " + contasReceberLista.getString(contasReceberLista.getColumnIndex("NR_PARCELA")));
            // VR_TITULO is read as text and parsed with Double.valueOf before being formatted as
            // money. A null value makes the parse throw, which jumps to the catch and leaves the
            // due-date check below undone.
            txtValor.setText("Valor: " + Funcoes.formataMoeda(Double.valueOf(contasReceberLista.getString(contasReceberLista.getColumnIndex("VR_TITULO")))));

            // Obter a data atual
            Date hoje = new Date();

            // Converter a string da data de vencimento em Date
            Date vencimento = Funcoes.StrToDate(contasReceberLista.getString(contasReceberLista.getColumnIndex("DT_VENCIMENTO")), "yyyy-MM-dd 00:00:00");

            // Comparar a data de vencimento com a data atual
            if (hoje.after(vencimento)) {
                // Mudar a cor do texto para vermelho se a data de vencimento já passou
                txtDtVencimento.setTextColor(Color.RED);
            }
        }
        catch (Exception ex)
        {
            // Failures are reported one row at a time. The returned view keeps whatever text was
            // set before the error.
            Funcoes.showMessage("CtaReLisAdp: " + ex.getMessage());
        }
        return view;
    }
}
