/*
 * Renders each NOTA cursor row as a list entry showing note number, split number, emission date,
 * and gross, discount and net totals. Like the item adapter, it exposes no item objects, uses the
 * position as the id and inflates a fresh view per call. It reads the shared cursor only after
 * moving it to the requested position.
 */
package br.com.obvevik.forcavendas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NotasListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    Cursor notasLista;
    LayoutInflater inflater;

    public NotasListaAdapter(Context applicationContext, Cursor notasLista) {
        this.notasLista = notasLista;
        this.inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return notasLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is not reused, so every scroll inflates a new row.
        @SuppressLint({"ViewHolder", "InflateParams"}) View itemView = inflater.inflate(R.layout.notaslistaadapter, null);
        TextView txtNrNota = (TextView) itemView.findViewById(R.id.txtNrNota);
        TextView txtDesdobramento = (TextView) itemView.findViewById(R.id.txtDesdobramento);
        TextView txtDtEmissao = (TextView) itemView.findViewById(R.id.txtDtEmissao);
        TextView txtBruto = (TextView) itemView.findViewById(R.id.txtBruto);
        TextView txtDescontos = (TextView) itemView.findViewById(R.id.txtDescontos);
        TextView txtValorLiquido = (TextView) itemView.findViewById(R.id.txtValorLiquido);
        // Positioning first matters because NotasListaActivity also moves this same cursor on item
        // clicks, so its position is whichever row was last drawn or clicked.
        notasLista.moveToPosition(i);
        txtNrNota.setText("Nota: "+notasLista.getString(notasLista.getColumnIndex("NR_NOTA")));
        // Only the date part is formatted here, via FormataData, while NotaActivity shows date and
        // time.
        txtDtEmissao.setText("Emissão: "+Funcoes.FormataData(notasLista.getString(notasLista.getColumnIndex("DT_EMISSAO"))));
        txtDesdobramento.setText(notasLista.getString(notasLista.getColumnIndex("NR_DESDOBRAMENTO")));
        txtBruto.setText("Bruto: "+ Funcoes.formataMoedaString(notasLista.getString(notasLista.getColumnIndex("VR_TOTBRUTO"))));
        txtValorLiquido.setText("Liq: "+ Funcoes.formataMoedaString(notasLista.getString(notasLista.getColumnIndex("VR_TOTLIQUIDO"))));
        txtDescontos.setText("Desc: "+ Funcoes.formataMoedaString(notasLista.getString(notasLista.getColumnIndex("VR_TOTDESCONTOS"))));
        return itemView;
    }



}
