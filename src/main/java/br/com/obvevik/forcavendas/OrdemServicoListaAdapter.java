/*
 * Renders each row of the order-list cursor with the client's names, the registration date, the
 * situation, the gross total, and the neighbourhood with postal code. The cursor belongs to the
 * activity that passes it in. getView moves it to the requested row, so after drawing it sits on
 * the last row drawn, and the activity moves it to the clicked row before using it.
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

public class OrdemServicoListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    Cursor ordemLista;
    LayoutInflater inflater;

    public OrdemServicoListaAdapter(Context applicationContext, Cursor ordemLista) {
        this.ordemLista = ordemLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return ordemLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null, so the activity's click handlers read the cursor by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated for every row; the recycled view that is passed in is
        // discarded.
        view = inflater.inflate(R.layout.ordemservicolistaadapter, null);
        TextView txtClienteNome = (TextView) view.findViewById(R.id.txtClienteNome);
        TextView txtDtCadastro = (TextView) view.findViewById(R.id.txtDtCadastro);
        TextView txtSituacao = (TextView) view.findViewById(R.id.txtSituacao);
        TextView txtValor = (TextView) view.findViewById(R.id.txtValor);
        TextView txtEndereco = (TextView) view.findViewById(R.id.txtEndereco);
        TextView txtClienteRazao =  (TextView) view.findViewById(R.id.txtClienteRazao);

        ordemLista.moveToPosition(i);

        txtClienteNome.setText(ordemLista.getString(ordemLista.getColumnIndex("NM_FANTASIA")));
        txtClienteRazao.setText(ordemLista.getString(ordemLista.getColumnIndex("NM_CLIENTE")));

        txtDtCadastro.setText(Funcoes.FormataDataHora(ordemLista.getString(ordemLista.getColumnIndex("DH_CADASTRO"))));
        // The raw situation code is written first and replaced below by a label and colour when it
        // is 'A', 'F' or 'T'. Any other code stays shown as stored, in the layout's default text
        // colour.
        txtSituacao.setText(ordemLista.getString(ordemLista.getColumnIndex("FG_SITUACAO")));
        // VR_TOTALBRUTO is read as text, formatted by formataMoedaString and shown with "R$ " in
        // front.
        txtValor.setText("R$ " + Funcoes.formataMoedaString(ordemLista.getString(ordemLista.getColumnIndex("VR_TOTALBRUTO"))));
        txtEndereco.setText(ordemLista.getString(ordemLista.getColumnIndex("DS_BAIRRO"))
                + " "
                + ordemLista.getString(ordemLista.getColumnIndex("NR_CEP")));

        if (txtSituacao.getText().equals("A")) {
            txtSituacao.setText("Aberto");
            txtSituacao.setTextColor(Color.parseColor("#F15021"));
        } else if (txtSituacao.getText().equals("F")) {
            txtSituacao.setText("Fechado");
            txtSituacao.setTextColor(Color.parseColor("#00A3EE"));
        } else if (txtSituacao.getText().equals("T")) {
            txtSituacao.setText("Transferido");
            txtSituacao.setTextColor(Color.parseColor("#7EB900"));
        }

        return view;
    }

}
