/*
 * Renders the item lines of one invoice from a NOTAITEM cursor as list rows. getCount follows the
 * cursor's row count. getView moves the shared cursor to the requested position before reading, so
 * rows can be requested in any order. Each row shows product, quantity, gross, discount, net, unit
 * and original values formatted by Funcoes.formataMoedaString. When no normal discount is stored,
 * the shown discount is replaced by a computed one.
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

public class NotaItemListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    Cursor notaItemLista;
    LayoutInflater inflater;

    public NotaItemListaAdapter(Context applicationContext, Cursor notaItemLista) {
        this.notaItemLista = notaItemLista;
        this.inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return notaItemLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        // No item objects are exposed; callers work with positions, and getItemId returns the
        // position itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row view is inflated on every call and the recycled view argument is ignored, so
        // each row is built from scratch.
        @SuppressLint({"ViewHolder", "InflateParams"}) View itemView = inflater.inflate(R.layout.notaitemlista, null);
        TextView txtProduto = (TextView) itemView.findViewById(R.id.txtProduto);
        TextView txtQuantidade = (TextView) itemView.findViewById(R.id.txtQuantidade);
        TextView txtTotalBruto = (TextView) itemView.findViewById(R.id.txtTotalBruto);
        TextView txtDescontos = (TextView) itemView.findViewById(R.id.txtDescontos);
        TextView txtTotalLiquido = (TextView) itemView.findViewById(R.id.txtTotalLiquido);
        TextView txtVrUnitario = (TextView) itemView.findViewById(R.id.txtVrUnitario);
        TextView txtVrOriginal = (TextView) itemView.findViewById(R.id.txtVrOriginal);
        // All rows share one cursor, so this positioning must come before every column read below.
        notaItemLista.moveToPosition(i);
        txtProduto.setText(notaItemLista.getString(notaItemLista.getColumnIndex("CD_PRODUTO"))+" - "+notaItemLista.getString(notaItemLista.getColumnIndex("DS_PRODUTO")));
        txtQuantidade.setText("Qtd: "+ Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("QT_VENDIDA"))));
        txtTotalBruto.setText("Bruto: "+ Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("VR_TOTALBRUTO"))));
        txtDescontos.setText("Desc: "+ Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("VR_DESCTONORMAL"))));
        txtTotalLiquido.setText("Liq: "+ Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("VR_TOTALLIQUIDO"))));
        txtVrUnitario.setText("Vr:"+ Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("VR_UNITARIO"))));
        txtVrOriginal.setText("VrOrig:"+Funcoes.formataMoedaString(notaItemLista.getString(notaItemLista.getColumnIndex("VR_ORIGINALPRODUTO"))));
        // Sem desconto normal: mostra a diferença entre o valor original e o unitário
        if ( (notaItemLista.getDouble(notaItemLista.getColumnIndex("VR_DESCTONORMAL")) == 0) &&
                (notaItemLista.getDouble(notaItemLista.getColumnIndex("VR_ORIGINALPRODUTO")) > notaItemLista.getDouble(notaItemLista.getColumnIndex("VR_UNITARIO"))) ) {
            // Example: original 10.0 and unit 8.5 with a normal discount of 0 give 10.0 - 8.5 =
            // 1.5, passed as the string "1.5" and shown as the discount. It is a per-unit figure,
            // not multiplied by QT_VENDIDA.
            txtDescontos.setText("Desc: "+Funcoes.formataMoedaString( String.valueOf( notaItemLista.getDouble(notaItemLista.getColumnIndex("VR_ORIGINALPRODUTO")) - notaItemLista.getDouble(notaItemLista.getColumnIndex("VR_UNITARIO")))  ));
        }
        return itemView;
    }

}
