package ch.drabelia.jasstafel.coiffeur;
// STUB
import androidx.appcompat.app.AppCompatActivity;
public class CoiffeurActivity extends AppCompatActivity {
    public void evaluate() {}
}
